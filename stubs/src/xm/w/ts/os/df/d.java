/*
 * Stand-in for the offer-wall SDK's app download listener: a(adId) started, b(adId) failed,
 * c(adId) succeeded, a(adId, total, done, percent, speed) progress, d(adId) installed.
 */
package xm.w.ts.os.df;

public interface d {

	void a(int adId);

	void b(int adId);

	void c(int adId);

	void a(int adId, long totalSize, long downloadedSize, int progress, long speed);

	void d(int adId);
}

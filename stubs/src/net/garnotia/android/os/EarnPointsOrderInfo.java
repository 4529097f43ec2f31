/*
 * Stand-in for the offer-wall SDK's record of one points order, kept in EarnPointsOrderList.
 * The stand-in earns no points, so none is ever made.
 */
package net.garnotia.android.os;

import java.io.Serializable;

public class EarnPointsOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}

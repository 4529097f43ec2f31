/*
 * Runnable that captures a PrefsFile and a boolean and, when run, passes both to
 * PrefsFile.access$3400, so the call can be posted to run later.
 */
package com.lorvatec.monitor.support;

/**
 * 将捕获的标志转交给PrefsFile处理的任务
 */
final class PrefsFileRunnable implements Runnable {
    final boolean value;
    final PrefsFile outer;

    PrefsFileRunnable(PrefsFile outer, boolean value) {
        this.outer = outer;
        this.value = value;
    }

    @Override
    public final void run() {
        PrefsFile.access$3400(outer, value);
    }
}

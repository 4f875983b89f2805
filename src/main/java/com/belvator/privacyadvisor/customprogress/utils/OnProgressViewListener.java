package com.belvator.privacyadvisor.customprogress.utils;

/**
 * Progress view listener
 *
 *
 */
public interface OnProgressViewListener {

    /**
     * When Progress is updated
     * @param progress current progress
     */
    void onProgressUpdate(float progress);

    /**
     * When Progress is finished
     */
    void onFinish();

}

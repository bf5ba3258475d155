package com.syterix.aqua;

/**
 * Receives upload progress as an int with a message of type M.
 */
public interface ProgressCallBack<M> {
    void progress(int progress, M msg);
}

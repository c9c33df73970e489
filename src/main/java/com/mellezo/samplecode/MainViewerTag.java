package com.mellezo.samplecode;

/**
 * Tag holding a position.
 */
public class MainViewerTag {

    /**
     * Position carried by a view; defaults to 0.
     */
    public int mPos = 0;



    MainViewerTag(){

    }

    MainViewerTag(int pos){
        mPos = pos;
    }
}

package com.mellezo.samplecode;

/**
 * Set as a 'Tag' on a large button view.
 */
public class LargeButtonTag {

}

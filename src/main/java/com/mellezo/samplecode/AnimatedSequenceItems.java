package com.mellezo.samplecode;

import java.io.Serializable;
import java.util.ArrayList;

/** One animation sequence: its photos in order. */
public class AnimatedSequenceItems implements Serializable {
    public ArrayList<AnimatedSequenceItem> arr = new ArrayList<AnimatedSequenceItem>();
}

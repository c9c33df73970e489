package com.mellezo.samplecode;

import java.io.File;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A photo's place in an animation sequence: its name split into a prefix and a trailing number
 * (IMG_0012.jpg is prefix "IMG_", number 12). The "F<digits>_" that import and download put in front
 * is dropped first, as PlayableItem.getDualFileName does. Names without a trailing number are not valid.
 */
public class AnimatedSequenceItem implements Serializable, Comparable<AnimatedSequenceItem> {
    private static final Pattern NUMBERED_NAME = Pattern.compile("^(?:[fF]\\d+_)?(.*?)(\\d+)$");

    public String path = "";
    public String prefix = "";
    public long num = 0;
    public boolean isValid = false;

    public AnimatedSequenceItem() {
    }

    public AnimatedSequenceItem(File file) {
        path = file.getPath();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        Matcher matcher = NUMBERED_NAME.matcher(dot >= 0 ? name.substring(0, dot) : name);
        if (matcher.matches() && matcher.group(2).length() < 18) {
            prefix = matcher.group(1);
            num = Long.parseLong(matcher.group(2));
            isValid = true;
        }
    }

    @Override
    public int compareTo(AnimatedSequenceItem other) {
        int byPrefix = prefix.compareTo(other.prefix);
        return byPrefix != 0 ? byPrefix : Long.compare(num, other.num);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AnimatedSequenceItem)) return false;
        AnimatedSequenceItem other = (AnimatedSequenceItem) o;
        return isValid == other.isValid && num == other.num && path.equals(other.path) && prefix.equals(other.prefix);
    }

    @Override
    public int hashCode() {
        return path.hashCode() * 31 + (int) num;
    }
}

/*
 * Plain holder for one gallery entry: path, plus selected and disabled flags.
 */
package com.mitalio.pick;

public class CustomGallery {

    public String sdcardPath;

    public boolean isSeleted = false;
    public boolean isDisabled = false;

}

/*
 * Contract shared by list header and footer views: a state taken from the four constants, a text
 * setter, and a visible height that can be set and read.
 */
package com.galrovik.zhantou_p2p.view;

public interface IListAttach {

    public final int STATE_NONE = 0;
    public final int STATE_NORMAL = 1;
    public final int STATE_READY = 2;
    public final int STATE_DOING = 3;

    public void setState(int state);

    public void setViewText(int id, String text);

    public void setVisibleHeight(int height);

    public int getVisibleHeight();

}

/*
 * A snapshot of the navigation history, with indexes running from 0 to getSize() - 1.
 */
package com.didi.onehybrid.api.wrapper;

public interface IWebBackForwardList extends IOrigin {
    int getCurrentIndex();

    IWebHistoryItem getCurrentItem();

    IWebHistoryItem getItemAtIndex(int index);

    int getSize();
}

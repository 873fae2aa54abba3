package com.ralneria.zz.event;

/**
 * Posted by the pay callback when a pact payment went through, with the channel it was paid by.
 */
public class ContractPageEvent {
    private int mPayType;

    public ContractPageEvent(boolean paySuccess, int payType) {
        mPayType = payType;
    }

    public int getPayType() {
        return mPayType;
    }
}

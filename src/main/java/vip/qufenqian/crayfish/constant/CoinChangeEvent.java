/*
 * Carries the coinChange value that ExtUtil reads from an award's extra JSON and posts on
 * EventBus.
 */
package vip.qufenqian.crayfish.constant;

public class CoinChangeEvent {
    private final int coin;

    public CoinChangeEvent(int coin) {
        this.coin = coin;
    }

    public int getCoin() {
        return coin;
    }
}

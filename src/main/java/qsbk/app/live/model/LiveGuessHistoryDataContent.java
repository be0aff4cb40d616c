/*
 * Content extended with the integer list wi, which is null when absent.
 */
package qsbk.app.live.model;

import java.util.List;

public class LiveGuessHistoryDataContent extends LiveCommonMessageContent {
    public List<Integer> wi; // 历史开奖结果
}

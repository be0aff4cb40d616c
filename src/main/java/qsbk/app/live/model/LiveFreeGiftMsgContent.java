package qsbk.app.live.model;

//免费礼物的消息体内容
public class LiveFreeGiftMsgContent extends LiveCommonMessageContent {
}

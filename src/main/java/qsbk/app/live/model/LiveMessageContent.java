package qsbk.app.live.model;

public class LiveMessageContent extends LiveCommonMessageContent {
}

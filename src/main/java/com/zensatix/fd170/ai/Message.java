package com.zensatix.fd170.ai;

/**
 * One exchange of the AI chat: the user's question and the answer so far. isFromUser shows it as
 * the user's question (no answer yet), isLoading marks an answer still arriving.
 */
public class Message {

    private final String question;
    private final String content;
    private final boolean isFromUser;
    private final boolean isLoading;

    public Message(String question, String content, boolean isFromUser, boolean isLoading) {
        this.question = question;
        this.content = content;
        this.isFromUser = isFromUser;
        this.isLoading = isLoading;
    }

    public String getQuestion() {
        return question;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromUser() {
        return isFromUser;
    }

    public boolean isLoading() {
        return isLoading;
    }
}

/*
 * Holds the chat message list and streams AI answers into it. sendMessage or syncMessage picks the
 * list entry to fill and stores its position in index, then requestAIData starts a thread that
 * calls chatContinuousData with the whole list. Each streamed chunk is appended to that request's
 * answer, and a new copy of the list is posted with that entry replaced. When no token is stored,
 * the thread fetches one for later sends and writes an error answer instead. isLoading is exposed
 * but never changed in this class.
 */
package com.zensatix.fd170.ai;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatViewModel extends ViewModel {
    /**
     * Lists are copied before every change and never changed in place, so each update hands
     * observers a new list object.
     */
    MutableLiveData<List<Message>> messages = new MutableLiveData<>(new ArrayList<>());
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * One past the list position of the entry being answered. Each request keeps the value it
     * started with and writes to that value - 1.
     */
    int index = 0;

    public LiveData<List<Message>> getMessages() {
        return messages;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public void sendMessage(String message, Context context) {
        // Null, blank or whitespace-only input is ignored.
        if (message == null || message.trim().isEmpty()) return;

        List<Message> currentMessages = new ArrayList<>(messages.getValue());
        currentMessages.add(new Message(message, "", true, true));
        messages.setValue(currentMessages);
        // For example, with 2 entries the new question becomes the 3rd, index becomes 3, and the
        // answer is written to position 2.
        index = currentMessages.size();
        requestAIData(message, context);
    }

    /**
     * Asks the question at currentPosition again. For any other position a copy of the question is
     * appended and answered; for the last entry that entry itself is overwritten. For example,
     * with 4 entries, position 1 gives index 5 (slot 4), and position 3 gives index 4 (slot 3).
     */
    public void syncMessage(int currentPosition, Context context) {
        Message message = messages.getValue().get(currentPosition);
        List<Message> currentMessages = new ArrayList<>(messages.getValue());
        String question = message.getQuestion();
        if (currentPosition != messages.getValue().size() - 1) {
            currentMessages.add(new Message(question, "", true, true));
            messages.setValue(currentMessages);
            index = currentMessages.size();
        } else {
            index = currentPosition + 1;
        }
        requestAIData(question, context);
    }


    public void requestAIData(String question, Context context) {
        // Captured before the thread starts, so a later send that changes index does not redirect
        // this request's writes.
        final int slot = index;
        new Thread(() -> {
            StringBuilder answer = new StringBuilder();
            if (!TextUtils.isEmpty(question)) {
                String userId = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.USER_ID);
                String token = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.AI_TOKEN);
                // With no token no chat request is sent. A token is fetched in the background and
                // stored for later sends, while the entry gets the error text at once.
                if (CommonUtils.isEmtype(token)) {
                    new AiChatInterface(context).getTokenData(userId, new HttpResponseEntyCallBack<String>() {
                        @Override
                        public void onResponse(int service, int recivestatus, int state, String content, String liststring) {
                            if (service == StateCode.HTTP_REQUEST_SUCCESS) {
                                SharedPreferencesUser.setSharedStringData(context, SharedPreferencesUser.AI_TOKEN, content);
                            }
                        }
                    });
                    answer.append(context.getResources().getString(R.string.ai_chat_error));
                    List<Message> currentList = new ArrayList<>(messages.getValue());
                    currentList.set(slot - 1, new Message(question, answer.toString(), false, false));
                    // postValue is used because this runs off the main thread. Several posts made
                    // before the main thread runs collapse into the last one.
                    messages.postValue(currentList);
                } else {
                    // The whole current list is sent. chatContinuousData uses its last entry's
                    // question as the new content and the earlier entries as history.
                    new AiChatInterface(context).chatContinuousData(token, messages.getValue(), "detailed", false, userId, new HttpResponseEntyCallBack<String>() {
                        @Override
                        public void onResponse(int service, int recivestatus, int state, String object, String liststring) {
                            if (service == StateCode.HTTP_REQUEST_SUCCESS) {
                                // recivestatus 0 marks a streamed chunk, and 1 marks the end of
                                // the stream from readStream.
                                if (recivestatus == 0) {
                                    if (object.startsWith("think")) {
                                        answer.append(object);
                                    } else if (object.contains("final_answer:")) {
                                        answer.append(object);
                                    } else {
                                        // Chunks that contain "[DONE]" or "heartbeat at " are left
                                        // out of the answer, but the list is still posted again.
                                        if (object.contains("[DONE]")||object.contains("heartbeat at ")) {

                                        } else {
                                            answer.append(object);
                                        }
                                    }
                                    List<Message> currentList = new ArrayList<>(messages.getValue());
                                    // The last constructor argument is true while chunks arrive
                                    // and false once the stream ends or fails.
                                    currentList.set(slot - 1, new Message(question, answer.toString(), false, true));
                                    messages.postValue(currentList);
                                } else if (recivestatus == 1) {
                                    List<Message> currentList = new ArrayList<>(messages.getValue());
                                    currentList.set(slot - 1, new Message(question, answer.toString(), false, false));
                                    messages.postValue(currentList);
                                }
                            } else {
                                // The error text is appended to any answer received so far, so
                                // chunks that arrived before a failure are kept.
                                answer.append(context.getResources().getString(R.string.ai_chat_error));
                                List<Message> currentList = new ArrayList<>(messages.getValue());
                                currentList.set(slot - 1, new Message(question, answer.toString(), false, false));
                                messages.postValue(currentList);
                            }
                        }
                    });
                }
            }
        }).start();

    }
}

/*
 * Wraps the AI service's HTTP calls: getting an access token, sending one question or a question
 * with earlier conversation as a streamed request, and getting suggested questions. Each public
 * method builds a JSON POST or a GET to a URL read from string resources, runs it asynchronously
 * with OkHttp, and reports every outcome through HttpResponseEntyCallBack with
 * StateCode.HTTP_REQUEST_SUCCESS or StateCode.ERROR_FAIL. Both chat methods pass the response body
 * to readStream, which cuts it into "data: " events and reports each one to the same callback. The
 * chat calls need the token that getTokenData returns as its content string. Results from a
 * completed call arrive on an OkHttp background thread, not on the caller's thread.
 */
package com.zensatix.fd170.ai;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiChatInterface {
    private final Context context;
    private static final String TAG = "AiChatInterface";
    /**
     * Shared by every POST body, so JSON text is sent encoded as UTF-8.
     */
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public AiChatInterface(Context context) {
        // Only the application context is kept, so a pending call never holds an Activity alive;
        // it is used only to read URL resources.
        this.context = context.getApplicationContext();
    }

    /**
     * Posts {"username": userId} and reports the "access_token" value as content with
     * HTTP_REQUEST_SUCCESS. A network failure, an empty body, a body that is not JSON or a missing
     * key each report ERROR_FAIL, with the exception message or "". A new client is built for
     * every call.
     */
    public void getTokenData(String userId, HttpResponseEntyCallBack<String> callBack) {
        try {
            OkHttpClient client = new OkHttpClient();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userId);
            String json = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(JSON, json);
            String url = context.getString(R.string.create_ai_token);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .removeHeader("User-Agent")
                    .post(requestBody)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.i(TAG, "getTokenData: " + e.getMessage());
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The HTTP status code is not checked, so only the body decides the result.
                    // string() reads the whole body and closes it.
                    final String resp = response.body().string();
                    Log.i(TAG, "getTokenData: resp length--->" + resp.length());
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            // A reply without access_token is reported as a failure.
                            if (jsonObject.has("access_token")) {
                                String tokenData = jsonObject.optString("access_token");
                                callBack.onResponse(StateCode.HTTP_REQUEST_SUCCESS, 0, 0, tokenData, null);
                            } else {
                                callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, "", null);
                            }
                        } catch (JSONException e) {
                            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                        }
                    } else {
                        callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, "", null);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getTokenData: " + e.getMessage());
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * @param respMode 返回方式
     *                 concise：简洁模式，快速输出关键信息
     *                 detailed：详细模式，输出全过程分析输出
     * @param isNet    --是否上网浏览信息
     * @param userId   --用户ID
     */
    public void chatData(String token, String content, String respMode, boolean isNet, String userId, HttpResponseEntyCallBack<String> callBack) {
        // Sends a single question with no history. The body carries content, resp_mode, isnet and
        // request_id (the user id), and the token is sent as a Bearer header. The streamed reply
        // yields one recivestatus 0 callback per event and then a closing callback with
        // recivestatus 1. The 30 second read timeout applies to each socket read, so a stream that
        // stays silent that long fails inside readStream.
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            JSONObject reqBody = new JSONObject();
            reqBody.put("content", content);
            reqBody.put("resp_mode", respMode);
            reqBody.put("isnet", isNet);
            reqBody.put("request_id", userId);
            String json = reqBody.toString();
            RequestBody requestBody = RequestBody.create(JSON, json);
            String url = context.getString(R.string.ai_stream_completions);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "*/*")
                    .removeHeader("User-Agent")
                    .post(requestBody)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.e(TAG, "onFailure: " + e.getMessage());
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // readStream wraps this byte stream in a try-with-resources reader, which
                    // closes the body when reading ends.
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The final empty callback (10, 1) is not sent when the body is null.
                        readStream(body.byteStream(), callBack);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * @param respMode 返回方式
     *                 concise：简洁模式，快速输出关键信息
     *                 detailed：详细模式，输出全过程分析输出
     * @param isNet    --是否上网浏览信息
     * @param userId   --用户ID
     */
    public void chatContinuousData(String token, List<Message> messages, String respMode, boolean isNet, String userId, HttpResponseEntyCallBack<String> callBack) {
        // Sends the last message's question as the new content and every earlier message, oldest
        // first, as the "context" array. Headers, timeouts and the streaming path match chatData,
        // but the URL resource is different.
        try {
            if (messages != null && messages.size() != 0) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .build();
                JSONObject reqBody = new JSONObject();
                reqBody.put("content", messages.get(messages.size() - 1).getQuestion());
                reqBody.put("resp_mode", respMode);
                reqBody.put("isnet", isNet);
                reqBody.put("request_id", userId);
                // With a single message no "context" key is sent at all, so the request has the
                // same shape as chatData's.
                if (messages.size() > 1) {
                    JSONArray context = new JSONArray();
                    for (int i = 0; i < messages.size() - 1; i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("role", messages.get(i).getQuestion());
                        // Rules for each history entry's content. If it splits on "final_answer:"
                        // into exactly two parts, the part after the marker is sent, e.g. "A
                        // final_answer: B" sends " B". If that part also splits on "「您还可以咨询" into
                        // exactly two parts, only the answer before that marker is sent, or the
                        // full content when CommonUtils.isEmtype reports that text empty. Anything
                        // else sends the full content.
                        String[] splitContent = messages.get(i).getContent().split("final_answer:");
                        // String.split drops trailing empty strings, so content that ends with the
                        // marker, such as "A final_answer:", yields one part and is sent in full.
                        // Content with two markers yields three parts and is also sent in full.
                        if (splitContent != null && splitContent.length == 2) {
                            String finalAnswer = splitContent[1];
                            // Both markers are passed as regular expressions, but they contain no
                            // special characters, so they match as literal text.
                            String[] split = finalAnswer.split("「您还可以咨询");
                            if (split != null && split.length == 2) {
                                String realAnswer = split[0];
                                if (!CommonUtils.isEmtype(realAnswer)) {
                                    jsonObject.put("content", realAnswer);
                                } else {
                                    jsonObject.put("content", messages.get(i).getContent());
                                }
                            } else {
                                jsonObject.put("content", finalAnswer);
                            }

                        } else {
                            jsonObject.put("content", messages.get(i).getContent());
                        }
                        // Entries are appended in list order, so the server gets the history
                        // oldest first.
                        context.put(jsonObject);
                    }
                    reqBody.put("context", context);
                }
                String json = reqBody.toString();
                // Logs the whole request body, history included.
                Log.i(TAG, "chatContinuousData: json-->" + json);
                RequestBody requestBody = RequestBody.create(JSON, json);
                String url = context.getString(R.string.ai_stream_continuous);

                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept", "*/*")
                        .removeHeader("User-Agent")
                        .post(requestBody)
                        .build();

                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.e(TAG, "onFailure: " + e.getMessage());
                        callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body != null) {
                            readStream(body.byteStream(), callBack);
                        }
                    }
                });
            } else {
                // A null or empty list sends nothing and reports success with recivestatus 1 and
                // empty content, which callers handle like a normal end of stream.
                callBack.onResponse(StateCode.HTTP_REQUEST_SUCCESS, 1, 0, "", null);
            }
        } catch (Exception e) {
            // Covers errors raised while the body or request is built, including JSON errors from
            // the history loop. Once the call is queued, errors come through onFailure or
            // readStream instead.
            Log.e(TAG, "Exception: " + e.getMessage());
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }


    /**
     * Delivers each event of a streamed reply with recivestatus 0, then one empty callback with
     * recivestatus 1 at end of input, or -1 when the stream breaks. An event runs from "data: "
     * up to the blank line before the next "data: ", so events cut or merged by the network
     * reads, and characters split at a read edge, come out whole.
     */
    private void readStream(InputStream inputStream, HttpResponseEntyCallBack<String> callBack) {
        // Holds decoded text that has not been delivered yet, which can be part of an event
        // carried over from the last read.
        StringBuilder pending = new StringBuilder();
        char[] buffer = new char[1024];
        int read;
        // On Android the default charset is UTF-8. Closing the reader also closes the body stream.
        try (Reader reader = new InputStreamReader(inputStream, Charset.defaultCharset())) {
            while ((read = reader.read(buffer)) != -1) {
                pending.append(buffer, 0, read);
                int end;
                // A single read can hold several boundaries, so this loops until none is left. For
                // example, pending "data: a\n\ndata: b" gives end 7, so "data: a\n\n" (9
                // characters) is sent and deleted, and "data: b" waits for more input or for the
                // end of the stream.
                while ((end = pending.indexOf("\n\ndata: ")) != -1) {
                    sendEvent(pending.substring(0, end + 2), callBack);
                    pending.delete(0, end + 2);
                }
            }
        } catch (IOException e) {
            // A broken stream, a read timeout included, reports ERROR_FAIL with recivestatus 0 and
            // the exception message. Any pending text is then discarded, and the final flush and
            // the recivestatus 1 callback are both skipped.
            Log.e(TAG, "readStream: " + e.getMessage());
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
            return;
        }
        // The last event has no "data: " after it, so the loop never emits it and it is flushed
        // here. The recivestatus 1 callback follows, even when the flushed text is too short to be
        // delivered.
        sendEvent(pending.toString(), callBack);
        callBack.onResponse(StateCode.HTTP_REQUEST_SUCCESS, 1, 0, "", null);
    }

    private void sendEvent(String data, HttpResponseEntyCallBack<String> callBack) {
        Log.i(TAG, "chatData resp--->" + data);
        // Events of 8 characters or fewer are dropped. Otherwise the first 6 characters are cut
        // and one trailing "\n\n" is stripped, e.g. "data: hi\n\n" is delivered as "hi".
        if (data.length() > 8) {
            // Cuts the first 6 characters whatever they are, which for a well-formed event is the
            // "data: " prefix. For example, "data: \n\n" has length 8 and is dropped before this
            // point, so an empty event never reaches callers.
            String subData = data.substring(6);
            // The final flushed event may have no trailing blank line. It is then delivered
            // unchanged, apart from its first 6 characters.
            if (subData.endsWith("\n\n")) {
                subData = subData.substring(0, subData.length() - 2);
            }
            callBack.onResponse(StateCode.HTTP_REQUEST_SUCCESS, 0, 0, subData, null);
        }
    }

    /**
     * Sends a GET with the Bearer token and, on success, delivers the "data" array as a String[]
     * in the last callback argument, with content "". Unlike the other methods, building the
     * request is not inside a try, so an invalid URL resource throws to the caller.
     */
    public void refreshHealthQuestion(String token, HttpResponseEntyCallBack<String[]> callBack) {
        OkHttpClient client = new OkHttpClient();
        String url = context.getString(R.string.ai_refresh_suggestions);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .removeHeader("User-Agent")
                .get()
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.i(TAG, "refreshHealthQuestion: " + e.getMessage());
                callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String resp = response.body().string();
                Log.i(TAG, "refreshHealthQuestion: resp--->" + resp);
                if (!TextUtils.isEmpty(resp)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has("data")) {
                            // getJSONArray throws a JSONException when "data" is not an array, and
                            // that is reported below as ERROR_FAIL with the exception message.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            String[] questions = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // String.valueOf turns a non-string entry, such as a number or a
                                // nested object, into its JSON text.
                                questions[i] = String.valueOf(jsonArray.get(i));
                            }
                            callBack.onResponse(StateCode.HTTP_REQUEST_SUCCESS, 0, 0, "", questions);
                            return;
                        }
                    } catch (JSONException e) {
                        callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                        return;
                    }
                }
                // Reached when the body is empty or has no "data" key; both report ERROR_FAIL with
                // "".
                callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, "", null);
            }
        });
    }

}

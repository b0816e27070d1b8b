/*
 * Sends one file, plus optional text fields, as a blocking multipart/form-data request over
 * HttpURLConnection. upload reads everything from the HttpRequest, reports onStart and per-chunk
 * onProgress to the listener, and returns an HttpRespose holding the status and body or the
 * exception. The volatile isCancelled field is shared with cancelled(), which another thread may
 * call while upload is streaming. upload resets it at entry, so only a cancel made during the copy
 * loop has effect.
 */
package com.zensatix.utilslibrary.net.http.syn;

import android.util.Log;

import com.zensatix.utilslibrary.net.http.HttpListioner;
import com.zensatix.utilslibrary.net.http.HttpMethod;
import com.zensatix.utilslibrary.net.http.HttpRequest;
import com.zensatix.utilslibrary.net.http.HttpRespose;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传工具类
 */
public class FileUploaderSyn {

    private static final String TAG = "FileUploaderSyn";
    /**
     * 设置分隔符
     */
    private static final String PREFIX = "--";
    /**
     * 设置换行符
     */
    private static final String LINE_END = "\r\n";
    /**
     * 设置编码方式
     */
    private static final String CHARSET = "utf-8";
    /**
     * 超时
     */
    private static final int TIME_OUT = 10 * 1000;

    /**
     * Inverted sense: true means keep uploading, and cancelled() sets it false; it is read in the
     * copy loop and once after it.
     */
    private volatile boolean isCancelled = true;

    /**
     * 上传文件
     *
     * @param request   请求
     * @param listioner 回调，进度回调
     * @return 响应结果
     */
    public HttpRespose upload(HttpRequest request, HttpListioner<HttpRespose> listioner) {

        // Resetting here discards a cancelled() call made before upload starts.
        this.isCancelled = true;

        String url = request.getUrl();
        Map<String, File> fileParams = request.getFileParems();
        Map<String, String> stringParens = request.getFileStringParens();
        String contentType = request.getContent_Type();
        HttpMethod method = request.getHttpMethod();

        if (listioner != null)
            listioner.onStart();

        HttpRespose httpRespose = new HttpRespose();
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        // A null or empty file map returns -1 with a NullPointerException attached, before any
        // connection is opened but after onStart has fired.
        if (fileParams == null || fileParams.isEmpty()) {
            httpRespose.setErroCode(-1);
            httpRespose.setMsg("fileParams is null");
            httpRespose.setE(new NullPointerException("fileParams is null"));
            return httpRespose;
        } else {
            // 只上传最后一个文件
            Iterator<String> it = fileParams.keySet().iterator();
            File file = null;
            String fileName = null;
            // Each pass overwrites the pair, so the entry kept is the last one the map's iterator
            // yields, which depends on the map type. A null File value skips the request below and
            // returns the response with nothing set.
            while (it.hasNext()) {
                fileName = it.next();
                file = fileParams.get(fileName);
            }

            try {
                URL urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();

                // Zero or negative timeouts fall back to 10 seconds for both read and connect; a
                // getTimeOut() of 3000 gives 3 s each.
                if (request.getTimeOut() <= 0) {
                    conn.setReadTimeout(TIME_OUT);
                    conn.setConnectTimeout(TIME_OUT);
                } else {
                    conn.setReadTimeout(request.getTimeOut());
                    conn.setConnectTimeout(request.getTimeOut());
                }
                conn.setRequestMethod(method.name());

                if (method == HttpMethod.POST) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                }
                conn.setRequestProperty("Charset", "utf-8");// 设置编码

                conn.setRequestProperty("connection", "keep-alive");
                // The random boundary appears here and in every delimiter written to the body, so
                // both must use the same string.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                conn.setDoInput(true); // 允许输入 POST GET 默认是true
                conn.setDoOutput(true);// 允许输出 POST 默认false
                conn.setUseCaches(false);

                /**
                 * 当文件不为空，把文件包装并且上传
                 */
                if (file != null) {

                    OutputStream outputSteam = conn.getOutputStream();
                    DataOutputStream dos = new DataOutputStream(outputSteam);
                    StringBuffer sb = new StringBuffer();

                    // Body layout: a leading CRLF, one part per text field, the file part header,
                    // the raw file bytes, then CRLF and the closing --boundary--. With boundary b
                    // and field a=1 the text part is --b, three header lines, a blank line, then
                    // 1, each ending in CRLF.
                    sb.append(LINE_END);
                    if (stringParens != null) {
                        for (Map.Entry<String, String> stringEntry : stringParens.entrySet()) {
                            sb.append(PREFIX);// 分界线
                            sb.append(BOUNDARY);
                            sb.append(LINE_END);
                            sb.append("Content-Disposition: form-data; name=\"" + stringEntry.getKey() + "\"" + LINE_END);
                            sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                            sb.append(LINE_END);// 空一下
                            sb.append(stringEntry.getValue());
                            sb.append(LINE_END);// line
                        }
                    }

                    sb.append(PREFIX);// 分界线
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);
                    // name 是file 上传文件的名称, filename 文件的真实名称
                    sb.append("Content-Disposition: form-data; name=\"" + fileName + "\"; filename=\""
                            + file.getName() + "\"" + LINE_END);
                    // contentType from the request labels only the file part; the request's own
                    // Content-Type stays the multipart header set above.
                    sb.append("Content-Type: " + contentType + "; charset=" + CHARSET + LINE_END);
                    sb.append(LINE_END);// 空一下
                    // Headers and field values are turned into bytes by getBytes() in the platform
                    // default charset.
                    dos.write(sb.toString().getBytes());
                    InputStream is = new FileInputStream(file);
                    byte[] bytes = new byte[1024];
                    int len = 0;// 读到的长度
                    long current = 0;// 当前长度
                    long total = file.length();
                    Log.i("cky", "total=" + total);
                    // The read happens before the flag is checked, so on cancel the last chunk
                    // read is dropped. On cancel the closing boundary is not written.
                    try {
                        // current is the running byte count and total the file length, so a
                        // 2500-byte file reports 1024, 2048 and 2500 over three reads.
                        while ((len = is.read(bytes)) != -1 && isCancelled) {
                            current += len;
                            dos.write(bytes, 0, len);
                            dos.flush();
                            if (listioner != null) {
                                listioner.onProgress(current, total);
                            }
                        }
                    } finally {
                        is.close();
                    }
                    // After a cancel the connection is dropped without reading a reply, and the
                    // result is -1 with message cancelled.
                    if (!isCancelled) {
                        conn.disconnect();
                        httpRespose.setErroCode(-1);
                        httpRespose.setMsg("cancelled");
                        return httpRespose;
                    }
                    dos.write(LINE_END.getBytes());
                    byte[] endData = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(); // 结束标识
                    dos.write(endData);
                    dos.flush();

                    /**
                     * 获取响应码和响应内容，200 = 成功
                     */
                    int res = conn.getResponseCode();

                    // The buffer is reused for the reply; readLine strips line breaks, so a
                    // multi-line body comes back joined on one line.
                    sb.setLength(0);
                    // For status codes of 400 and above getInputStream throws, so those replies
                    // end in the IOException branch with -1.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                    } finally {
                        reader.close();
                    }

                    if (res == 200) {
                        httpRespose.setJson(sb.toString());
                    } else {
                        httpRespose.setMsg(sb.toString());
                    }

                    httpRespose.setErroCode(res);

                    return httpRespose;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                httpRespose.setErroCode(-1);
                httpRespose.setE(e);
            } catch (IOException e) {
                e.printStackTrace();
                httpRespose.setErroCode(-1);
                httpRespose.setE(e);
            }
            return httpRespose;
        }
    }

    /**
     * Sets the shared flag so the copy loop stops at its next check; a call outside an upload is
     * overwritten when the next upload starts.
     */
    public void cancelled() {
        isCancelled = false;
    }
}

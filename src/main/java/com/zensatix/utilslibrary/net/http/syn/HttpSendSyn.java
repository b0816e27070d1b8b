/*
 * Performs one blocking HTTP request with HttpURLConnection. send writes the request's parems
 * string as the body when it is non-empty, reads the status and all response headers, then either
 * collects a 200 body into a string or streams it into the request's download file. The listener
 * gets onStart and, for file downloads only, onProgress. cancelled() sets a volatile flag that the
 * download loop polls.
 */
package com.zensatix.utilslibrary.net.http.syn;

import android.text.TextUtils;

import com.zensatix.utilslibrary.net.http.HttpListioner;
import com.zensatix.utilslibrary.net.http.HttpMethod;
import com.zensatix.utilslibrary.net.http.HttpRequest;
import com.zensatix.utilslibrary.net.http.HttpRespose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HttpSendSyn {
    String tag = "HttpSendSyn";

    /**
     * Only the download loop checks this flag. send resets it, so a cancel stops only the download
     * running at the time.
     */
    private volatile boolean isCancelled = false;

    public HttpSendSyn() {

    }

    public void cancelled() {
        this.isCancelled = true;
    }

    public HttpRespose send(HttpRequest request, HttpListioner<HttpRespose> listioner) {
        HttpMethod method = request.getHttpMethod();
        String url = request.getUrl();
        String parems = request.getParems();
        File downloadFile = request.getDownloadFile();

        HttpRespose respose = new HttpRespose();
        this.isCancelled = false;

        if (listioner != null)
            listioner.onStart();

        try {
            URL urlO = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlO
                    .openConnection();
            urlConnection.setRequestMethod(method.name());
            urlConnection.setDoInput(true); // allow control input
            // Output is enabled only when there is a body; with empty parems nothing is written
            // and getOutputStream is not called.
            urlConnection.setDoOutput(!TextUtils.isEmpty(parems)); // allow control output
            // Only -1 selects the 5-second default; 0 is passed on, which HttpURLConnection treats
            // as no timeout, and positive values are milliseconds.
            if (request.getTimeOut() != -1) {
                urlConnection.setReadTimeout(request.getTimeOut());
                urlConnection.setConnectTimeout(request.getTimeOut());
            } else {
                urlConnection.setReadTimeout(5 * 1000);
                urlConnection.setConnectTimeout(5 * 1000);
            }

            urlConnection.setUseCaches(request.isUseCaches());
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Content-Type", request.getContent_Type());

            if (!TextUtils.isEmpty(parems)) {
                // Length counts getBytes() in the platform default charset, the same encoding the
                // body is written with, so header and body agree; "a=1" gives 3.
                urlConnection.setRequestProperty("Content-Length", String.valueOf(parems.getBytes().length));
            }

            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");

            // The body is written only when parems is non-empty, which is also when doOutput is set.
            if (!TextUtils.isEmpty(parems)) {
                OutputStream os = urlConnection.getOutputStream();
                os.write(parems.getBytes()); // 写入请求的字符串
                os.flush();
            }

            int erroCode = urlConnection.getResponseCode();
            respose.setErroCode(erroCode);

            // Headers are stored before the status check, so error responses carry them too.
            respose.setResposeMap(getHttpResponseHeader(urlConnection));

            if (erroCode == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    byte buffer[] = new byte[2048];
                    int count = 0;

                    long current = 0;
                    // getContentLength is -1 when the server sends no length, and that -1 reaches
                    // onProgress as the total unchanged.
                    long total = urlConnection.getContentLength();

                    // Without a download file the whole body is buffered in memory and no progress
                    // is reported.
                    if (downloadFile == null) {
                        while ((count = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, count);
                        }
                    } else {
                        FileOutputStream fileOutputStream = new FileOutputStream(downloadFile);
                        try {
                            // On cancel the partial file stays on disk, and the response reports
                            // the cancel instead of its path.
                            while ((count = is.read(buffer)) != -1 && !this.isCancelled) {
                                fileOutputStream.write(buffer, 0, count);
                                fileOutputStream.flush();
                                current += count;
                                if (listioner != null)
                                    listioner.onProgress(current, total);
                            }
                        } finally {
                            fileOutputStream.close();
                        }
                        if (this.isCancelled) {
                            respose.setErroCode(-1);
                            respose.setMsg("cancelled");
                        } else {
                            respose.setPath(downloadFile.getPath());
                        }
                    }
                } finally {
                    is.close();
                }
                baos.close();
                // The body is decoded with the platform default charset; in file mode json stays
                // unset.
                if (downloadFile == null) {
                    respose.setJson(new String(baos.toByteArray()));
                }
            } else {
                // Non-200 statuses keep their code and headers, but the body is not read and the
                // message is fixed.
                System.out.println("链接失败.........");
                respose.setMsg("http erro");
            }
        } catch (ProtocolException e1) {
            e1.printStackTrace();
            respose.setE(e1);
        } catch (IOException e) {
            e.printStackTrace();
            respose.setE(e);

        }
        return respose;
    }


    /**
     * Walks header indexes from 0 until getHeaderField returns null. HttpURLConnection usually
     * reports the status line at index 0 with a null key, so the map may hold a null key; a
     * repeated header name keeps only its last value, at the position of its first occurrence.
     */
    private HashMap<String, String> getHttpResponseHeader(
            HttpURLConnection http) throws UnsupportedEncodingException {
        HashMap<String, String> header = new LinkedHashMap<String, String>();

        for (int i = 0; ; i++) {
            String value = http.getHeaderField(i);
            if (value == null)
                break;
            header.put(http.getHeaderFieldKey(i), value);
        }
        return header;
    }
}

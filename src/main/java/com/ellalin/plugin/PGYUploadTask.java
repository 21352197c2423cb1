/*
 * Uploads every output apk of one Android application variant to the pgy upload endpoint (the
 * pgy.url system property overrides UPLOAD_URL) as a multipart POST, then optionally saves the
 * returned QR code image and finally opens a mail client and a browser. init must be called before
 * the task action runs, because upload reads the variant and project it stores. The private upload
 * builds the form header and trailer, streams the apk between them and reports each chunk to
 * onProgress, which shares lastPercent with that loop. It fails the build on a nonzero "code" in
 * the JSON answer, or else binds its "data" object to UpLoadResultData.
 */
package com.ellalin.plugin;

import com.android.build.gradle.api.ApplicationVariant;
import com.android.build.gradle.api.BaseVariantOutput;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.tasks.TaskAction;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * uploads the apks of one variant to pgy
 */
public class PGYUploadTask extends DefaultTask implements UploadProgressListener {

    /**
     * pgy upload api, replaced by the system property pgy.url
     */
    public static final String UPLOAD_URL = "https://www.pgyer.com/apiv2/app/upload";

    /**
     * Separates the multipart parts; the same string is sent in the Content-Type header so the
     * server can split the body.
     */
    private static final String BOUNDARY = "----PGYUploadBoundary";

    private ApplicationVariant variant;
    private Project project;
    /**
     * Percent from the previous onProgress call, reset to 0 before each apk so the tenth-steps
     * start again from zero.
     */
    private long lastPercent;

    /**
     * Must run before the task action; both fields are dereferenced there without a check.
     */
    public void init(ApplicationVariant variant, Project project) {
        this.variant = variant;
        this.project = project;
    }

    @TaskAction
    public void upload() throws IOException {
        Extension config = Extension.getConfig(project);
        if (config.sendEmail || !StringUtils.isEmpty(config.openUrl)) {
            // The Android plugin makes AWT headless, which leaves no desktop; AWT reads this once, on first use.
            System.setProperty("java.awt.headless", "false");
        }
        // Outputs are uploaded one by one, so a missing apk stops the task with the earlier
        // outputs already uploaded.
        for (BaseVariantOutput output : variant.getOutputs()) {
            File apk = output.getOutputFile();
            if (!apk.exists()) {
                throw new GradleException("apk not found: " + apk.getAbsolutePath());
            }
            UpLoadResultData result = upload(config, apk);
            if (config.downImg) {
                // Resolved against the project directory; with several outputs every QR code goes
                // to this one path and REPLACE_EXISTING keeps only the last.
                File img = project.file(config.imgPath);
                // Files.copy does not create missing parent directories.
                img.getParentFile().mkdirs();
                try (InputStream in = new URL(result.getBuildQRCodeURL()).openStream()) {
                    Files.copy(in, img.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                System.out.println("QR code image saved to " + img.getAbsolutePath());
            }
        }
        // Runs once after the loop, and only when every upload succeeded, since any failure has
        // already thrown.
        if (config.sendEmail) {
            Desktop.getDesktop().mail(URI.create(mailto(config)));
        }
        if (!StringUtils.isEmpty(config.openUrl)) {
            Desktop.getDesktop().browse(URI.create(config.openUrl));
        }
    }

    private UpLoadResultData upload(Extension config, File apk) throws IOException {
        StringBuilder form = new StringBuilder();
        // appendField drops null or empty settings, so optional values are left out of the form
        // entirely.
        appendField(form, "_api_key", config.apiKey);
        appendField(form, "buildInstallType", config.buildInstallType);
        appendField(form, "buildPassword", config.buildPassword);
        appendField(form, "buildUpdateDescription", config.buildUpdateDescription);
        // Header of the file part; the apk bytes come after this head and before the closing tail.
        form.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(apk.getName()).append("\"\r\nContent-Type: application/vnd.android.package-archive\r\n\r\n");
        // Head and tail are encoded up front so that their exact byte counts can go into the fixed
        // length.
        byte[] head = form.toString().getBytes(UTF_8);
        byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(UTF_8);

        System.out.println("uploading " + apk);
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("pgy.url", UPLOAD_URL)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // streamed, not buffered whole, so the progress follows what is sent
        long size = apk.length();
        // For example, a 600-byte head, a 200,000-byte apk and a 30-byte tail give a declared
        // length of 200,630; HttpURLConnection fails with an IOException if a different number of
        // bytes is written.
        connection.setFixedLengthStreamingMode(head.length + size + tail.length);
        try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(apk)) {
            out.write(head);
            lastPercent = 0;
            long written = 0;
            byte[] buffer = new byte[64 * 1024];
            // read may return fewer bytes than the buffer holds, so only count bytes are written;
            // -1 marks the end of the file.
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
                written += count;
                onProgress(written, size);
            }
            out.write(tail);
        }
        String json;
        // HttpURLConnection throws here for an HTTP error status, so only successful responses
        // reach the JSON check.
        try (InputStream in = connection.getInputStream()) {
            json = new String(in.readAllBytes(), UTF_8);
        }
        System.out.println(GsonHelp.toPrettyFormat(json));
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        // The service reports a refusal as a normal response with a nonzero code, and its message
        // becomes the build error.
        if (answer.get("code").getAsInt() != 0) {
            throw new GradleException("pgy upload failed: " + answer.get("message").getAsString());
        }
        // The "data" object is written back to JSON text and bound to UpLoadResultData through
        // GsonHelp.
        return GsonHelp.jsonToBean(answer.get("data").toString(), UpLoadResultData.class);
    }

    private static void appendField(StringBuilder form, String name, String value) {
        if (!StringUtils.isEmpty(value)) {
            form.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"").append(name)
                    .append("\"\r\n\r\n").append(value).append("\r\n");
        }
    }

    /**
     * prints a line at every tenth of the apk
     */
    @Override
    public void onProgress(long writtenBytes, long totalBytes) {
        // For a 200,000-byte apk, the first 65,536-byte chunk gives 32%. The tens digit changes
        // from 0 to 3, so a line is printed. The apk length is positive here, because an empty
        // file ends the read loop before this is ever called.
        long percent = writtenBytes * 100 / totalBytes;
        // Compares tens digits only, so a chunk that jumps across several tenths prints a single
        // line.
        if (percent / 10 != lastPercent / 10) {
            System.out.println("upload progress: " + percent + "% (" + writtenBytes + "/" + totalBytes + " bytes)");
        }
        lastPercent = percent;
    }

    /**
     * the mailto link of the notification email; empty fields are left out
     */
    private static String mailto(Extension config) {
        // A null recipient leaves a bare "mailto:", and the query fields still follow it.
        StringBuilder uri = new StringBuilder("mailto:").append(config.mailTo == null ? "" : config.mailTo);
        String[][] fields = {{"subject", config.subject}, {"cc", config.mailCC}, {"bcc", config.mailBCC}, {"body", config.emailBody}};
        for (String[] field : fields) {
            // The first non-empty field starts the query with '?' and each later field adds '&',
            // always in the order subject, cc, bcc, body.
            if (!StringUtils.isEmpty(field[1])) {
                // URLEncoder applies form encoding, which turns spaces into '+'. Mail clients
                // would show those literally, so "Scan & install" becomes "Scan+%26+install" and
                // then "Scan%20%26%20install"; '@' becomes %40.
                uri.append(uri.indexOf("?") < 0 ? '?' : '&').append(field[0]).append('=')
                        .append(URLEncoder.encode(field[1], UTF_8).replace("+", "%20"));
            }
        }
        return uri.toString();
    }
}

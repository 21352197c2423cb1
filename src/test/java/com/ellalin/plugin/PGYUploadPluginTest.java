/*
 * Each test writes a build.gradle into a temporary directory that applies the Android plugin and
 * this plugin with a given pgy block. Example.evaluate evaluates that project, and Example.run
 * executes the actions of its upload task. A single local PgyServer is started for the class, and
 * pgy.url points the task at it. The tests check how the tasks are wired, what the server
 * received, the saved QR image, the mail and browser links, and the errors for a missing apk and a
 * refused key.
 */
package com.ellalin.plugin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import pgy.PgyServer;

class PGYUploadPluginTest {

    /**
     * Shared by all tests; each test reads lastFields and lastFileSize straight after its own
     * upload.
     */
    private static PgyServer pgy;

    @TempDir
    File dir;

    @BeforeAll
    static void startPgy() throws Exception {
        // Port 0 lets the system pick a free port, which url() then reports.
        pgy = new PgyServer(0);
        System.setProperty("pgy.url", pgy.url() + "/apiv2/app/upload");
    }

    /**
     * The parameter shadows the field and is pasted verbatim as the body of the pgy block.
     */
    private Project build(String pgy) throws Exception {
        Files.writeString(new File(dir, "build.gradle").toPath(), "apply plugin: 'com.android.application'\n"
                + "apply plugin: 'com.ellalin.pgy'\n"
                + "android { compileSdk 33; namespace 'com.example.app' }\n"
                + "pgy {\n" + pgy + "\n}\n");
        return Example.evaluate(dir);
    }

    /** runs Release_Upload, with an apk of apkSize bytes unless that is negative */
    private void upload(String pgy, int apkSize) throws Exception {
        Project project = build(pgy);
        // A negative size writes no apk, which drives the task into its missing-apk error.
        if (apkSize >= 0) {
            byte[] apk = new byte[apkSize];
            // The fixed seed gives the same bytes on every run, so the server derives the same key
            // and QR link.
            new Random(1).nextBytes(apk);
            File file = new File(dir, "build/outputs/apk/release/test-release-unsigned.apk");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), apk);
        }
        // Only the task's own actions run, not assembleRelease, so the file written above is the
        // one uploaded.
        Example.run(project.getTasks().getByName("Release_Upload"));
    }

    @Test
    void applyAddsExtensionAndUploadTasks() throws Exception {
        Project project = build("apiKey = 'key'");
        assertSame(project.getExtensions().getByName("pgy"), Extension.getConfig(project));
        assertInstanceOf(PGYUploadTask.class, project.getTasks().getByName("Debug_Upload"));
        Task upload = project.getTasks().getByName("Release_Upload");
        Task assemble = project.getTasks().getByName("assembleRelease");
        assertTrue(upload.getDependsOn().contains(assemble));
        Task preBuild = project.getTasks().getByName("preReleaseBuild");
        // The plugin also makes the release pre-build depend on clean.
        assertTrue(preBuild.getDependsOn().contains(project.getTasks().getByName("clean")));
    }

    @Test
    void uploadThenQrCodeMailAndUrl() throws Exception {
        // File in which the test environment's desktop handlers record each opened link, one per
        // line; it is deleted first so that only this run's links count.
        File opened = new File(System.getenv("PGY_OPENED"));
        opened.delete();
        upload("apiKey = 'key'; buildInstallType = '2'; buildPassword = 'secret'; buildUpdateDescription = 'new build'\n"
                + "downImg = true; imgPath = 'qr/code.png'; openUrl = 'https://example.com/app'; sendEmail = true\n"
                + "subject = 'New build'; mailTo = 'qa@example.com'; mailCC = 'lead@example.com'\n"
                + "mailBCC = 'boss@example.com'; emailBody = 'Scan & install'", 200_000);
        // The file part is not among the fields, and buildPassword and the other optional values
        // show up because they are non-empty.
        assertEquals(Map.of("_api_key", "key", "buildInstallType", "2", "buildPassword", "secret",
                "buildUpdateDescription", "new build"), pgy.lastFields);
        assertEquals(200_000, pgy.lastFileSize);
        byte[] png = Files.readAllBytes(new File(dir, "qr/code.png").toPath());
        // Bytes 1 to 3 of a PNG signature read "PNG".
        assertEquals("PNG", new String(png, 1, 3, ISO_8859_1));
        // the desktop hands the links on asynchronously
        for (int i = 0; i < 100 && (!opened.exists() || Files.readAllLines(opened.toPath()).size() < 2); i++) {
            Thread.sleep(100);
        }
        // Compared as a set because the browser link and the mail link may be recorded in either
        // order.
        assertEquals(Set.of("https://example.com/app", "mailto:qa@example.com?subject=New%20build"
                        + "&cc=lead%40example.com&bcc=boss%40example.com&body=Scan%20%26%20install"),
                Set.copyOf(Files.readAllLines(opened.toPath())));
    }

    @Test
    void uploadFailsOnMissingApkOrServerError() {
        GradleException missing = assertThrows(GradleException.class, () -> upload("apiKey = 'key'", -1));
        assertTrue(missing.getMessage().contains("test-release-unsigned.apk"), missing.getMessage());
        // The empty key is dropped from the form, so the server answers code 1001 with "_api_key
        // is empty" and the task rethrows that message.
        GradleException refused = assertThrows(GradleException.class, () -> upload("apiKey = ''", 10));
        assertTrue(refused.getMessage().contains("_api_key is empty"), refused.getMessage());
    }
}

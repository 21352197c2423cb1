package com.ellalin.plugin;

import org.gradle.api.Project;

/**
 * Extension used to configure the plugin.
 * <p>
 * the pgy upload configuration
 * </p>
 *
 */
public class Extension {

    /**
     * pgy api key
     */
    public String apiKey;

    /**
     * The install type of the uploaded build.
     * If the update way is password
     * should add the password in tha {@link Extension#buildPassword}
     */
    public String buildInstallType;
    /**
     * the password to set for update apk
     */
    public String buildPassword;
    /**
     * the update description
     */
    public String buildUpdateDescription;
    /**
     * downloading a QR code image.
     */
    public boolean downImg;
    /**
     * The path to store the QR code image.
     */
    public String imgPath;
    /**
     * Whether to send notification emails.
     */
    public boolean sendEmail;
    /**
     * The subject of the notification email.
     */
    public String subject;
    /**
     * The recipient of the notification email.
     */
    public String mailTo;
    /**
     * The CC recipients of the notification email.
     */
    public String mailCC;
    /**
     * The BCC recipients of the notification email.
     */
    public String mailBCC;
    /**
     * The body of the notification email.
     */
    public String emailBody;
    /**
     * The URL to open.
     */
    public String openUrl;

    /**
     * Gradle's create(name, Extension.class) instantiates this type with no arguments, so this
     * no-arg constructor must stay.
     */
    public Extension() {
    }

    /**
     * to set the {@link Extension#apiKey} by constructor
     *
     * @param apiKey pgy api key
     */
    public Extension(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * to set the {@link Extension#apiKey}, {@link Extension#buildInstallType}, {@link Extension#buildPassword}
     * by constructor
     *
     * @param apiKey           pgy api key
     * @param buildInstallType the install type
     * @param buildPassword    the install password
     */
    public Extension(String apiKey, String buildInstallType, String buildPassword) {
        this.apiKey = apiKey;
        this.buildInstallType = buildInstallType;
        this.buildPassword = buildPassword;
    }

    /**
     * get the config
     *
     * @param target the project to find Extension
     * @return Extension
     */
    public static Extension getConfig(Project target) {
        // findByType returns null when no pgy extension was registered on this project.
        Extension config = target.getExtensions().findByType(Extension.class);
        if (config == null) {
            // The fallback holds all defaults (null strings, false flags) and is not registered on
            // the project, so edits to it are not seen by other callers. Callers never receive
            // null.
            config = new Extension();
        }
        return config;
    }
}

package com.ellalin.plugin;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;

import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;

/**
 * gradle plugin for uploading apks to pgy
 *
 */
public class PGYUploadPlugin implements Plugin<Project> {

    /**
     * plugin extension name
     */
    public static final String PLUGIN_EXTENSION_NAME = "pgy";

    /**
     * target android extension name
     */
    public static final String ANDROID_EXTENSION_NAME = "android";

    @Override
    public void apply(Project project) {

        // create pgy plugin extension
        project.getExtensions().create(PLUGIN_EXTENSION_NAME, Extension.class);

        // add upload tasks for plugin
        project.afterEvaluate(new Action<Project>() {
            @Override
            public void execute(Project project) {

                // This assumes the Android application plugin is applied; otherwise the cast or
                // the loop fails.
                AppExtension android = (AppExtension) project.getExtensions().findByName(ANDROID_EXTENSION_NAME);

                // each build variant, including builds types and flavours
                for (ApplicationVariant variant : android.getApplicationVariants()) {

                    // For example, variant "release" becomes "Release" and the task
                    // "Release_Upload". An empty variant name would make substring throw.
                    String capitalizedVariantName = variant.getName().substring(0, 1).toUpperCase() + variant.getName().substring(1);

                    // create upload task
                    PGYUploadTask uploadTask = project.getTasks().create(capitalizedVariantName + "_Upload", PGYUploadTask.class);
                    uploadTask.init(variant, project);
                    Task clean = project.getTasks().findByName("clean");
                    // The variant's first build task runs clean first, so each upload builds from
                    // scratch.
                    variant.getPreBuildProvider().get().dependsOn(clean);
                    // Upload runs after assemble so the built APK exists.
                    uploadTask.dependsOn(variant.getAssembleProvider().get());
                }
            }
        });
    }
}

package com.ellalin.plugin;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import pgy.PgyServer;

/**
 * Gradle's part for the example and the tests: ProjectBuilder evaluates an app's build.gradle.
 */
public class Example {

    private static boolean modulesLinked;

    /**
     * The example: runs the actions of task args[1] of the build in folder args[0], uploading to the
     * pgy stand-in unless pgy.url is set. Gradle's threads outlive the build, hence System.exit.
     */
    public static void main(String[] args) {
        try {
            if (System.getProperty("pgy.url") == null) {
                System.setProperty("pgy.url", new PgyServer(0).url() + "/apiv2/app/upload");
            }
            run(evaluate(new File(args[0])).getTasks().getByName(args[1]));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    public static Project evaluate(File projectDir) throws Exception {
        linkModules();
        Project project = ProjectBuilder.builder().withProjectDir(projectDir).build();
        ((ProjectInternal) project).evaluate();
        return project;
    }

    public static void run(Task task) {
        System.out.println("> Task " + task.getPath());
        for (Action<? super Task> action : task.getActions()) {
            action.execute(task);
        }
    }

    /**
     * Gradle looks on java.class.path for a jar named after each of its modules and each jar in their
     * runtime lists; the gradle-api jar holds them all.
     */
    private static synchronized void linkModules() throws Exception {
        if (modulesLinked) {
            return;
        }
        Path api = Path.of(ProjectBuilder.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path links = Files.createTempDirectory("gradle-modules");
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        try (JarFile jar = new JarFile(api.toFile())) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (name.contains("/") || !name.endsWith("-classpath.properties")) {
                    continue;
                }
                Properties properties = new Properties();
                try (InputStream in = jar.getInputStream(entry)) {
                    properties.load(in);
                }
                List<String> jars = new ArrayList<>(List.of(properties.getProperty("runtime").split(",")));
                jars.add(name.replace("-classpath.properties", "-7.6.jar"));
                for (String jarName : jars) {
                    Path link = links.resolve(jarName);
                    if (!jarName.isEmpty() && Files.notExists(link)) {
                        classPath.append(File.pathSeparator).append(Files.createSymbolicLink(link, api));
                    }
                }
            }
        }
        System.setProperty("java.class.path", classPath.toString());
        modulesLinked = true;
    }
}

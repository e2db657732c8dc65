package com.garrenor.amazontracker;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Runs the shop stand-in (stubs/shop/shop.py) for the test run, registered with surefire in
 * pom.xml, whose settings give its port and folder. Each test starts on a fresh copy of its data.
 */
public class ShopStandIn extends RunListener {
    static final Path DIR = Paths.get(System.getProperty("javax.net.ssl.trustStore")).getParent();
    private Process shop;

    @Override
    public void testRunStarted(Description description) throws IOException {
        Files.createDirectories(DIR);
        shop = new ProcessBuilder("python3", "stubs/shop/shop.py", System.getProperty("http.proxyPort"), DIR.toString())
                .redirectError(DIR.resolve("shop.log").toFile()).start();
        if (!"ready".equals(new BufferedReader(new InputStreamReader(shop.getInputStream())).readLine())) {
            throw new IllegalStateException("The shop stand-in did not start: see " + DIR.resolve("shop.log"));
        }
    }

    @Override
    public void testStarted(Description description) throws IOException {
        try (DirectoryStream<Path> data = Files.newDirectoryStream(Paths.get("stubs/shop"), "*.txt")) {
            for (Path file : data) Files.copy(file, DIR.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        shop.getOutputStream().close();
        shop.waitFor();
    }

    /** Changes a product's price and warehouse price in the shop, as the shop does. */
    static void reprice(String asin, String price, String warehouse) throws IOException {
        Path file = DIR.resolve("products.txt");
        List<String> lines = Files.readAllLines(file);
        for (int i = 0; i < lines.size(); i++) {
            String[] f = lines.get(i).split("\\|", -1);
            if (f[0].equals(asin)) {
                f[3] = price;
                f[4] = warehouse;
                lines.set(i, String.join("|", f));
            }
        }
        Files.write(file, lines);
    }
}

package com.drataro.opensdk.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts and stops stubs/node-server.js, the stand-in for the chain node and the plugin server,
 * on a free loopback port, serving the given chain id and stubs/permissions.json.
 */
public class NodeReplacement implements Closeable {
    private final Process process;
    private final String url;

    public NodeReplacement(String chainId) throws IOException {
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/node-server.js")
                .redirectError(ProcessBuilder.Redirect.INHERIT);
        builder.environment().put("PORT", "0");
        builder.environment().put("CHAIN_ID", chainId);
        process = builder.start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("listening ")) {
            process.destroy();
            throw new IOException("node replacement did not start: " + line);
        }
        url = "http://127.0.0.1:" + line.substring("listening ".length());
    }

    /** Both the node URL and the plugin URL. */
    public String getUrl() {
        return url;
    }

    @Override
    public void close() {
        process.destroy();
    }
}

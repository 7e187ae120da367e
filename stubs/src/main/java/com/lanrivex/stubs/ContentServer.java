// Stand-in for the apps' content server (list.xml, imgs.zip, one zip per circuit, and the stats
// server), which can't be had here: serves the folder stubs/content on 127.0.0.1, answers NAME.zip
// with the folder NAME/ zipped, and keeps the bodies POSTed to /stats.
package com.lanrivex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    private final File _contentDir;
    private final HttpServer _server;
    private final List<String> _statsBodies = new ArrayList<String>();

    // The content folder is stubs/content, seen from the repository root or from a module folder.
    public static ContentServer start() {
        File dir = new File("stubs/content");
        return start(dir.isDirectory() ? dir : new File("../stubs/content"));
    }

    public static ContentServer start(File contentDir) {
        try {
            return new ContentServer(contentDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ContentServer(File contentDir) throws IOException {
        _contentDir = contentDir;
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    public synchronized List<String> statsBodies() {
        return new ArrayList<String>(_statsBodies);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        if (exchange.getRequestMethod().equals("POST") && name.equals("stats")) {
            String stat = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                _statsBodies.add(stat);
            }
            System.out.println("stats: " + stat);
            body = new byte[0];
        } else if (new File(_contentDir, name).isFile()) {
            body = Files.readAllBytes(new File(_contentDir, name).toPath());
        } else if (name.endsWith(".zip") && new File(_contentDir, name.substring(0, name.length() - 4)).isDirectory()) {
            body = zip(new File(_contentDir, name.substring(0, name.length() - 4)).toPath());
        }
        // The apps read Content-Length, so every body goes with its length.
        exchange.sendResponseHeaders(body != null ? 200 : 404, body != null && body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        } catch (IOException e) {
            // The size pass reads only the headers and hangs up.
        }
    }

    // Entries are relative to the folder root, each directory with its own entry.
    private static byte[] zip(Path root) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            paths = walk.sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path path : paths) {
                String entry = root.relativize(path).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(path)) {
                    if (!entry.isEmpty()) {
                        zip.putNextEntry(new ZipEntry(entry + "/"));
                        zip.closeEntry();
                    }
                } else {
                    zip.putNextEntry(new ZipEntry(entry));
                    zip.write(Files.readAllBytes(path));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }
}

// IDE API stand-in.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.*;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// Starts the process at once; its output reaches the listeners, line by line, after startNotify.
public class OSProcessHandler extends ProcessHandler {
    private final Process process;
    private final Charset charset;
    private final AtomicBoolean pumping = new AtomicBoolean();

    public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
        process = commandLine.createProcess();
        charset = commandLine.getCharset();
    }

    @Override
    public void startNotify() {
        super.startNotify();
        if (!pumping.compareAndSet(false, true)) return;
        Thread out = daemon("stdout", () -> pump(process.getInputStream(), ProcessOutputTypes.STDOUT));
        Thread err = daemon("stderr", () -> pump(process.getErrorStream(), ProcessOutputTypes.STDERR));
        daemon("waiter", () -> {
            int code;
            try {
                code = process.waitFor();
                // Children that inherited the pipes may keep them open.
                out.join(1000);
                err.join(1000);
            } catch (InterruptedException e) {
                code = -1;
            }
            notifyProcessTerminated(code);
        });
    }

    private void pump(InputStream stream, Key<?> type) {
        try (Reader reader = new InputStreamReader(stream, charset)) {
            char[] buf = new char[8192];
            StringBuilder line = new StringBuilder();
            for (int n; (n = reader.read(buf)) >= 0; ) {
                for (int i = 0; i < n; i++) {
                    line.append(buf[i]);
                    if (buf[i] == '\n') {
                        notifyTextAvailable(line.toString(), type);
                        line.setLength(0);
                    }
                }
                if (line.length() > 0 && !reader.ready()) {
                    notifyTextAvailable(line.toString(), type);
                    line.setLength(0);
                }
            }
        } catch (IOException ignored) {
        }
    }

    // Kills the whole process tree (TERM, then KILL after 3 s).
    @Override
    protected void destroyProcessImpl() {
        List<ProcessHandle> tree = process.descendants().toList();
        tree.forEach(ProcessHandle::destroy);
        process.destroy();
        daemon("killer", () -> {
            try {
                if (!process.waitFor(3, TimeUnit.SECONDS)) process.destroyForcibly();
            } catch (InterruptedException ignored) {
            }
            tree.stream().filter(ProcessHandle::isAlive).forEach(ProcessHandle::destroyForcibly);
        });
        startNotify();
    }

    private static Thread daemon(String name, Runnable task) {
        Thread thread = new Thread(task, "process " + name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}

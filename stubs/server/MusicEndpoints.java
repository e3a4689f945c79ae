/*
 * Part of the stand-in for the app's backend (see AppServer): the music player's media. Each file
 * data/music_* (audio tracks and their cover pictures) is served as is at /music/<file name>; a
 * Music's url and thumbnail point there.
 */
package server;

import java.io.File;
import java.nio.file.Files;

public class MusicEndpoints {

    static void register(AppServer s) {
        File[] files = Store.DATA.toFile().listFiles((dir, name) -> name.startsWith("music_"));
        if (files == null) return;
        for (File f : files) {
            String type = f.getName().endsWith(".wav") ? "audio/wav"
                    : f.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
            s.route("music/" + f.getName(), r -> new AppServer.Reply(200, type, Files.readAllBytes(f.toPath())));
        }
    }
}

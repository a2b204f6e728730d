package yo.host;

import rs.lib.locale.RsLocale;
import rs.lib.task.Task;

/**
 * The host's work at process start that the main screen waits for: it loads the language file of
 * the device's language and selects that language.
 */
public class HostPreloadTask extends Task {
    @Override
    protected void doStart() {
        String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
        RsLocale.syncLoadLocale("lang/" + lang + ".js", lang);
        RsLocale.setLocale(lang);
        done();
    }
}

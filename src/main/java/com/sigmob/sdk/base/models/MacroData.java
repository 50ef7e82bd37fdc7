package com.sigmob.sdk.base.models;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * Playback values put into tracking URLs in place of their macro names.
 */
public class MacroData implements Serializable {
    private final EnumMap<MacroKey, String> macros = new EnumMap<>(MacroKey.class);

    public void setMacro(MacroKey key, String value) {
        // The value must not be null, because process() hands it to String.replace.
        macros.put(key, value);
    }

    /**
     * Replaces each set macro's name in the url with its value; macros not set stay as they are.
     */
    public String process(String url) {
        if (url == null) {
            return null;
        }
        // A plain text replace of every occurrence, in enum order; e.g. with _PROGRESS_ set to 50,
        // "p=_PROGRESS_" becomes "p=50".
        for (Map.Entry<MacroKey, String> macro : macros.entrySet()) {
            url = url.replace(macro.getKey().name(), macro.getValue());
        }
        return url;
    }
}

/*
 * Supplies the fixed list of stylesheet resources for the old widget look, one per widget style,
 * each a root-anchored path under the plugin's css package.
 */
package com.fr.plugin.lookandfeel.web;

import com.fr.stable.fun.CssFileHandler;

public class CssFile implements CssFileHandler {
    /**
     * 加载文件路径
     */
    @Override
    public String[] pathsForFiles() {
        // Six paths; the trailing comma adds no element.
        return new String[]{
                "/com/fr/plugin/lookandfeel/web/css/widget.old.button.css",
                "/com/fr/plugin/lookandfeel/web/css/widget.old.comboboxeditor.css",
                "/com/fr/plugin/lookandfeel/web/css/widget.old.datepicker.css",
                "/com/fr/plugin/lookandfeel/web/css/widget.old.plaineditor.css",
                "/com/fr/plugin/lookandfeel/web/css/widget.old.treeeditor.css",
                "/com/fr/plugin/lookandfeel/web/css/widget.old.treenode.button.css",

        };
    }
}

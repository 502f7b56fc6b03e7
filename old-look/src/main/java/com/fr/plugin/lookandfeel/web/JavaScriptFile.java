/*
 * Supplies the fixed list of script resources for the old widget look, each a root-anchored path
 * under the plugin's js package.
 */
package com.fr.plugin.lookandfeel.web;

import com.fr.stable.fun.JavaScriptFileHandler;

// meta:切换外观 文件路径
public class JavaScriptFile implements JavaScriptFileHandler {

    /**
     * 加载文件路径
     */
    @Override
    public String[] pathsForFiles() {
        // Eleven paths, built as a fresh array on every call, so a caller that alters the result
        // does not change later calls; the trailing comma adds no element.
        return new String[]{
               "/com/fr/plugin/lookandfeel/web/js/old.tree.js",
               "/com/fr/plugin/lookandfeel/web/js/old.treenode.button.js",
               "/com/fr/plugin/lookandfeel/web/js/widget.old.button.js",
               "/com/fr/plugin/lookandfeel/web/js/widget.old.check.js",
               "/com/fr/plugin/lookandfeel/web/js/widget.old.combo.js",
               "/com/fr/plugin/lookandfeel/web/js/widget.old.datetime.js",
               "/com/fr/plugin/lookandfeel/web/js/widget.old.group.js",
               "/com/fr/plugin/lookandfeel/web/js/widget.old.synceditor.js",
               "/com/fr/plugin/lookandfeel/web/js/widget.old.tagcheckboxeditor.js",
               "/com/fr/plugin/lookandfeel/web/js/widget.old.texteditor.js",
               "/com/fr/plugin/lookandfeel/web/js/widget.old.treecomboboxeditor.js",
       };
    }
}

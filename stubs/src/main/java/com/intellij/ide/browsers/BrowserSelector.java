// IDE API stand-in.
package com.intellij.ide.browsers;

import javax.swing.*;

public class BrowserSelector {
    private final DefaultComboBoxModel<WebBrowser> model =
            new DefaultComboBoxModel<>(WebBrowserManager.getInstance().getBrowsers().toArray(new WebBrowser[0]));
    private final JComboBox<WebBrowser> comboBox = new JComboBox<>(model);

    /**
     * allowDefaultBrowser is ignored; the platform's selector then offers a default-browser entry.
     */
    public BrowserSelector(boolean allowDefaultBrowser) {}
    public JComponent getMainComponent() { return comboBox; }
    public WebBrowser getSelected() { return (WebBrowser) comboBox.getSelectedItem(); }

    public void setSelected(WebBrowser browser) {
        if (browser != null && model.getIndexOf(browser) < 0) model.addElement(browser);
        comboBox.setSelectedItem(browser);
    }

    public String getSelectedBrowserId() {
        WebBrowser browser = getSelected();
        return browser == null ? null : browser.getId();
    }
}

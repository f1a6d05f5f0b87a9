// Stand-in for QMUI's QMUIDialogAction (QMUI 1.x for the support library is not served): only its listener type is used.
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}

// Stand-in for FancyShowCaseView (not served by any registry): shows tutorial overlays one after another; the next
// one appears when the previous one is dismissed, and an overlay that was already shown once is skipped.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();

    /** Adds an overlay to the end of the queue. */
    public FancyShowCaseQueue add(FancyShowCaseView showCaseView) {
        queue.add(showCaseView);
        return this;
    }

    /** Shows the first overlay that was not shown before; each dismissal shows the next. */
    public void show() {
        FancyShowCaseView next;
        while ((next = queue.poll()) != null) {
            if (!next.wasShownBefore()) {
                next.show(this::show);
                return;
            }
        }
    }
}

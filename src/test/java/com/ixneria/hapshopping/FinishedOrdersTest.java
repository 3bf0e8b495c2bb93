/*
 * Drives the completed-orders screen in Robolectric against the in-process Backend. It checks
 * three things: scrolling to the bottom and dragging up asks for the next page, dragging down from
 * the top reloads page 1, and the edit mode's check boxes gather orders for one delete request.
 * Each test reaches the screen through open(), which starts from OrderTest.home() and clicks the
 * completed tile. The counts asserted here follow from the seeded orders: page 1 fills 10 rows and
 * page 2 adds 1.
 */
package com.ixneria.hapshopping;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneria.hapshopping.activity.MainActivity;
import com.ixneria.hapshopping.activity.OrderCompletedActivity;
import com.ixneria.hapshopping.dialog.InteractiveDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.ixneria.hapshopping.OrderTest.drag;
import static com.ixneria.hapshopping.OrderTest.orderRow;
import static com.ixneria.hapshopping.OrderTest.text;
import static com.ixneria.hapshopping.OrderTest.toast;
import static org.junit.Assert.assertEquals;

/** The finished orders: paging, pull-to-refresh and deleting a selection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FinishedOrdersTest extends AppRun {

    /**
     * Kept so the first test can go back to the main screen after deleting and check the
     * statistics tab.
     */
    private MainActivity main;

    private OrderCompletedActivity open() {
        main = OrderTest.home();
        main.findViewById(R.id.re_completed).performClick();
        return next(main, OrderCompletedActivity.class);
    }

    @Test
    public void pagesRefreshAndDeleteLeavesStatistics() {
        OrderCompletedActivity done = open();
        ListView list = done.findViewById(R.id.can_content_view);
        View refresh = done.findViewById(R.id.refresh);
        // The list must hold its first 10 rows before paging is tried, and that first load asks
        // for page 1.
        settle(() -> list.getAdapter().getCount() == 10);
        assertEquals("1", Backend.lastParams("new_finish").get("page"));

        // Selecting the last row puts the list at its bottom. frames() then lays it out and draws
        // it, so the 300-pixel upward drag is read as load-more rather than refresh.
        list.setSelection(9);
        OrderTest.frames(refresh);
        drag(refresh, 0, -300);
        settle(() -> list.getAdapter().getCount() == 11);
        assertEquals("2", Backend.lastParams("new_finish").get("page"));
        // A second upward drag after row 11 has loaded is expected to send no third request, so
        // the request count stays at 2.
        drag(refresh, 0, -300);
        assertEquals(2, Backend.requestCount("new_finish"));

        // Back at the top, the update button turns on edit mode, which the bottom bar and a check
        // mark on the first row show.
        list.setSelection(0);
        done.findViewById(R.id.update).performClick();
        assertEquals(View.VISIBLE, done.findViewById(R.id.re_bottom).getVisibility());
        OrderTest.frames(refresh);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_check).getVisibility());
        // chooseAll toggles. The first click selects all 11 loaded rows and the label reads 11;
        // the second click clears them before two rows are checked one by one.
        done.findViewById(R.id.chooseAll).performClick();
        assertEquals("删除(11)", text(done.getWindow().getDecorView(), R.id.delete));
        done.findViewById(R.id.chooseAll).performClick();
        orderRow(list, "1016").findViewById(R.id.li_check).performClick();
        orderRow(list, "1015").findViewById(R.id.li_check).performClick();
        TextView delete = done.findViewById(R.id.delete);
        assertEquals("删除(2)", delete.getText().toString());
        // Confirming the dialog sends one new_del request whose supply_ids lists the ids in the
        // order they were checked. The list then reloads from page 1 with 11 - 2 = 9 rows.
        delete.performClick();
        ((InteractiveDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_ok).performClick();
        toast("删除成功");
        assertEquals("1016,1015", Backend.lastParams("new_del").get("supply_ids"));
        settle(() -> list.getAdapter().getCount() == 9);
        assertEquals("1", Backend.lastParams("new_finish").get("page"));

        list.setSelection(0);
        OrderTest.frames(refresh);
        // A downward drag from the top is a refresh and asks for page 1 again.
        drag(refresh, 0, 300);
        toast("刷新成功!");
        assertEquals("1", Backend.lastParams("new_finish").get("page"));

        // After the two deletes the statistics tab on the main screen is expected to show 6.
        main.findViewById(R.id.li_count).performClick();
        settle(() -> text(main.getWindow().getDecorView(), R.id.te_qiangdan).equals("6单"));
    }

    @Test
    public void aFailedLoadCanBeTriedAgain() {
        OrderCompletedActivity done = open();
        ListView list = done.findViewById(R.id.can_content_view);
        View refresh = done.findViewById(R.id.refresh);
        settle(() -> list.getAdapter().getCount() == 10);
        String error = "<html><body>502 Bad Gateway</body></html>";

        list.setSelection(9);
        OrderTest.frames(refresh);
        // A 502 answer to load-more toasts a failure and keeps the 10 rows. The next upward drag
        // still asks for page 2, so a failed load does not move the page on.
        Backend.answerNext("new_finish", 502, error);
        drag(refresh, 0, -300);
        toast("加载失败");
        assertEquals(10, list.getAdapter().getCount());
        drag(refresh, 0, -300);
        settle(() -> list.getAdapter().getCount() == 11);
        assertEquals("2", Backend.lastParams("new_finish").get("page"));

        list.setSelection(0);
        OrderTest.frames(refresh);
        // The same holds for a refresh: after a failed pull down, the next pull succeeds.
        Backend.answerNext("new_finish", 502, error);
        drag(refresh, 0, 300);
        toast("加载失败");
        drag(refresh, 0, 300);
        toast("刷新成功!");
    }

    @Test
    public void nothingCheckedSendsNothing() {
        OrderCompletedActivity done = open();
        ListView list = done.findViewById(R.id.can_content_view);
        done.findViewById(R.id.update).performClick();
        OrderTest.frames(list);
        View check = orderRow(list, "1016").findViewById(R.id.li_check);
        // Clicking one check box twice leaves nothing selected. The delete label then shows no
        // count, and pressing it only toasts without sending any new_del request.
        check.performClick();
        check.performClick();
        TextView delete = done.findViewById(R.id.delete);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        toast("请至少选择一个");
        assertEquals(0, Backend.requestCount("new_del"));
    }
}

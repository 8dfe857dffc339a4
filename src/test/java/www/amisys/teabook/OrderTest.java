package www.amisys.teabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends JobBase {
    /**
     * pick slices dates by position in this layout, so the two must change together.
     */
    static final SimpleDateFormat DATE = new SimpleDateFormat("dd-MM-yyyy");
    String today, yesterday;

    @Before
    public void customers() throws Exception {
        Calendar cal = Calendar.getInstance();
        today = DATE.format(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, -1);
        yesterday = DATE.format(cal.getTime());
        // The tests use custid 1 for Ravi Stores and 2 for Anand Tea House, the order in which
        // these are posted.
        post("insert_customer.php", "custname=Ravi+Stores&mobile1=9876500001&signid=10&editid=");
        post("insert_customer.php", "custname=Anand+Tea+House&mobile1=9876500002&signid=10&editid=");
    }

    /** Places an order of qty Assam Tea at 120 for a customer, as another device would. */
    String order(String custid, String custname, String date, int qty) throws Exception {
        // The rate is sent as 120.0, so totals carry a decimal: qty 3 gives total 360.0.
        return post("insert_order.php?signid=10&editid=", "jsonorder=" + URLEncoder.encode("[{\"custid\":\"" + custid
                + "\",\"custname\":\"" + custname + "\",\"itemid\":\"1\",\"itemname\":\"Assam Tea\",\"rate\":\"120.0\","
                + "\"qty\":\"" + qty + "\",\"total\":\"" + 120.0 * qty + "\",\"orderdate\":\"" + date
                + "\",\"localtime\":\"10:30\"}]", "UTF-8"));
    }

    static ListView orders(OrderList screen) {
        return (ListView) screen.findViewById(R.id.lstorderlist);
    }

    /** Picks a date in the dialog that tapping the field opens. */
    static void pick(TextView field, String date) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Year from index 6, month from 3 to 5 less 1 because the picker counts months from 0, and
        // day from 0 to 2.
        dialog.updateDate(Integer.parseInt(date.substring(6)), Integer.parseInt(date.substring(3, 5)) - 1,
                Integer.parseInt(date.substring(0, 2)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper before the field is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date, field.getText().toString());
    }

    @Test
    public void newOrderIsPlacedAndListedWithItsTotal() throws Exception {
        // A flagged rate of 200 on item 2 for customer 2. The new order screen opens on Anand Tea
        // House, so at first it lists only this item, at this rate.
        post("insert_customerwiserate.php?signid=10&custid=2", "jsoncir=" + URLEncoder.encode(
                "[{\"itemid\":\"2\",\"rate\":\"200\",\"flag\":true}]", "UTF-8"));
        OrderList list = fromSignIn(R.id.btnorders, OrderList.class);
        shadowOf(list).clickMenuItem(R.id.action_add);
        OrderNew screen = next(list, OrderNew.class);
        assertEquals("Add New Order", screen.getActionBar().getTitle());
        assertEquals("Order", ((TextView) screen.findViewById(R.id.btnordersave)).getText().toString());
        ListView items = (ListView) screen.findViewById(R.id.lstorderlist1);
        waitFor(() -> items.getChildCount() == 1);
        assertEquals("Darjeeling Tea", text(items, 0, R.id.txtname));
        assertEquals("Rs.200.0", text(items, 0, R.id.txtrate));

        // Select all lists all four items, and Darjeeling keeps the customer rate of 200.
        screen.findViewById(R.id.chkselectall).performClick();
        waitFor(() -> items.getCount() == 4);
        // Row 0 gets +, +, - and ends at 1, giving 120.0; row 1 gets + for 200.0; row 2 stays 0
        // after -. The order totals 120.0 + 200.0 = 320.0.
        items.getChildAt(0).findViewById(R.id.btnplus).performClick();
        items.getChildAt(0).findViewById(R.id.btnplus).performClick();
        items.getChildAt(0).findViewById(R.id.btnminus).performClick();
        items.getChildAt(1).findViewById(R.id.btnplus).performClick();
        items.getChildAt(2).findViewById(R.id.btnminus).performClick();
        waitFor(() -> text(items, 0, R.id.txtqty).equals("1"));
        assertEquals("120.0", text(items, 0, R.id.txttotal));
        assertEquals("200.0", text(items, 1, R.id.txttotal));
        assertEquals("0", text(items, 2, R.id.txtqty));
        // The order takes the picked date, so the list below must start from yesterday to find it.
        pick((TextView) screen.findViewById(R.id.dtpdate), yesterday);
        screen.findViewById(R.id.btnordersave).performClick();
        waitFor(() -> "Order Placed Successfully".equals(ShadowToast.getTextOfLatestToast()));

        OrderList again = fromSignIn(R.id.btnorders, OrderList.class);
        pick((TextView) again.findViewById(R.id.dtpOrderfrom), yesterday);
        again.findViewById(R.id.btnshoworder).performClick();
        ListView rows = orders(again);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(yesterday, text(rows, 0, R.id.txtamount1));
        assertEquals("Anand Tea House", text(rows, 0, R.id.txtname));
        // Only rows with a quantity above 0 are ordered, each written as name, quantity x rate.
        assertEquals("Assam Tea 1 x 120.0, Darjeeling Tea 1 x 200.0", text(rows, 0, R.id.txtdescription));
        assertEquals("Rs.320.0", text(rows, 0, R.id.txtamount3));
        assertEquals("F", text(rows, 0, R.id.txtstatus));
    }

    @Test
    public void pendingOrderIsDeliveredWithItsNewQuantity() throws Exception {
        order("2", "Anand Tea House", yesterday, 2);
        OrderList list = fromSignIn(R.id.btnorders, OrderList.class);
        pick((TextView) list.findViewById(R.id.dtpOrderfrom), yesterday);
        list.findViewById(R.id.btnshoworder).performClick();
        waitFor(() -> orders(list).getChildCount() == 1);
        // Tapping a pending order opens it in OrderNew for delivery, filled with its items, date
        // and customer.
        orders(list).performItemClick(orders(list).getChildAt(0), 0, 0);

        OrderNew screen = next(list, OrderNew.class);
        assertEquals("Deliver Order", screen.getActionBar().getTitle());
        assertEquals("Deliver", ((TextView) screen.findViewById(R.id.btnordersave)).getText().toString());
        ListView items = (ListView) screen.findViewById(R.id.lstorderlist1);
        waitFor(() -> items.getChildCount() == 1);
        assertEquals("2", text(items, 0, R.id.txtqty));
        assertEquals(yesterday, ((TextView) screen.findViewById(R.id.dtpdate)).getText().toString());
        assertEquals("Anand Tea House", ((Spinner) screen.findViewById(R.id.spinner_customer)).getSelectedItem().toString());
        // + takes the quantity from 2 to 3, so the delivered total is 3 x 120.0 = 360.0.
        items.getChildAt(0).findViewById(R.id.btnplus).performClick();
        screen.findViewById(R.id.btnordersave).performClick();
        waitFor(() -> "Order Delivered Successfully".equals(ShadowToast.getTextOfLatestToast()));

        OrderList back = next(screen, OrderList.class);
        pick((TextView) back.findViewById(R.id.dtpOrderfrom), yesterday);
        ((Spinner) back.findViewById(R.id.spinner_status)).setSelection(2);
        // Status position 2, chosen above, lists the delivered order as T on the delivered
        // background colour.
        waitFor(() -> orders(back).getChildCount() == 1);
        assertEquals("T", text(orders(back), 0, R.id.txtstatus));
        assertEquals("Rs.360.0", text(orders(back), 0, R.id.txtamount3));
        assertEquals(Color.parseColor("#b3ffcc"), ((ColorDrawable) orders(back).getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void customerDateAndRefreshReloadTheList() throws Exception {
        order("1", "Ravi Stores", today, 1);
        order("2", "Anand Tea House", today, 2);
        order("1", "Ravi Stores", yesterday, 3);
        OrderList list = fromSignIn(R.id.btnorders, OrderList.class);
        TextView total = (TextView) list.findViewById(R.id.txtorderlistTotal);
        // With no filter changed, the list shows today's two orders: 240.0 for Anand Tea House and
        // 120.0 for Ravi Stores, 360.0 in all.
        waitFor(() -> orders(list).getChildCount() == 2);
        assertEquals("Anand Tea House", text(orders(list), 0, R.id.txtname));
        assertEquals(" Total : 360.0", total.getText().toString());

        Spinner customer = (Spinner) list.findViewById(R.id.spinner_customer);
        // Position 0 of the customer spinner is a dashed placeholder, so position 2 is Ravi
        // Stores, whose order today totals 120.0.
        assertEquals("--------------", customer.getItemAtPosition(0).toString());
        customer.setSelection(2);
        waitFor(() -> orders(list).getChildCount() == 1);
        assertEquals(" Total : 120.0", total.getText().toString());

        pick((TextView) list.findViewById(R.id.dtpOrderfrom), yesterday);
        // From yesterday on, Ravi Stores has 120.0 today and 360.0 yesterday, giving 480.0 in two
        // rows with yesterday's second.
        list.findViewById(R.id.btnshoworder).performClick();
        waitFor(() -> orders(list).getChildCount() == 2);
        assertEquals(yesterday, text(orders(list), 1, R.id.txtamount1));
        assertEquals(" Total : 480.0", total.getText().toString());

        order("1", "Ravi Stores", today, 4);
        // Refresh keeps the customer and date filters and picks up the new order of 4: 480.0 +
        // 480.0 = 960.0 in three rows.
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        waitFor(() -> orders(list).getCount() == 3);
        assertEquals(" Total : 960.0", total.getText().toString());
    }

    @Test
    public void onlyPendingOrderIsCancelled() throws Exception {
        order("1", "Ravi Stores", today, 1);
        order("1", "Ravi Stores", today, 2);
        // Posting order 2 again under editid=2 marks it delivered; it becomes the T row at
        // position 0.
        post("insert_order.php?signid=10&editid=2", "jsonorder=" + URLEncoder.encode(
                "[{\"itemid\":\"1\",\"rate\":\"120.0\",\"qty\":\"2\",\"total\":\"240.0\"}]", "UTF-8"));
        OrderList list = fromSignIn(R.id.btnorders, OrderList.class);
        ((Spinner) list.findViewById(R.id.spinner_status)).setSelection(0);
        // With status position 0 chosen above, both orders are listed, whatever their status.
        waitFor(() -> orders(list).getChildCount() == 2);
        assertEquals("T", text(orders(list), 0, R.id.txtstatus));
        orders(list).getChildAt(0).findViewById(R.id.imgcancel).performClick();
        // The toast for a delivered order is checked without waitFor, so it appears at once, with
        // no dialog.
        assertEquals("You can not cancel this order", ShadowToast.getTextOfLatestToast());

        orders(list).getChildAt(1).findViewById(R.id.imgcancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want cancel this order? ", shadowOf(dialog).getMessage().toString());
        // Confirming sends the cancel, and the row then reloads as C on the cancelled background
        // colour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Order cancelled Successfully".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(orders(list), 1, R.id.txtstatus).equals("C"));
        assertEquals(Color.parseColor("#ffb3b3"), ((ColorDrawable) orders(list).getChildAt(1).getBackground()).getColor());

        // A cancelled order can be neither cancelled again nor opened for delivery; both taps only
        // show a toast.
        orders(list).getChildAt(1).findViewById(R.id.imgcancel).performClick();
        assertEquals("this is  cancel order", ShadowToast.getTextOfLatestToast());
        orders(list).performItemClick(orders(list).getChildAt(1), 1, 1);
        assertEquals("This is cancel order..you can not delivered this order", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        ((Spinner) list.findViewById(R.id.spinner_status)).setSelection(3);
        // Status position 3, chosen above, leaves just the cancelled order.
        waitFor(() -> orders(list).getChildCount() == 1);
    }

    @Test
    public void newOrdersRaiseOneNotificationEach() throws Exception {
        OrderList list = fromSignIn(R.id.btnorders, OrderList.class);
        shadowOf(list).clickMenuItem(R.id.action_add);
        OrderNew screen = next(list, OrderNew.class);
        ListView items = (ListView) screen.findViewById(R.id.lstorderlist1);
        waitFor(() -> items.getAdapter() != null);
        screen.findViewById(R.id.chkselectall).performClick();
        waitFor(() -> items.getCount() == 4);
        items.getChildAt(0).findViewById(R.id.btnplus).performClick();
        // The order is placed from this screen, and in the 10 seconds idled below no notification
        // is raised.
        screen.findViewById(R.id.btnordersave).performClick();
        NotificationManager manager = list.getSystemService(NotificationManager.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> shadowOf(manager).size() == 0);

        // With the order list open again, a second order arrives through the server.
        fromSignIn(R.id.btnorders, OrderList.class);
        order("1", "Ravi Stores", today, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Both orders are now notified and numbered in the order they were placed: 1 for this
        // device's Anand Tea House order and 2 for Ravi Stores.
        waitFor(() -> shadowOf(manager).size() == 2);
        assertEquals("Ravi Stores", shadowOf(manager).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Anand Tea House", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Assam Tea 1 x 120.0", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("New Order", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        // Tapping the notification opens the order list.
        assertEquals(OrderList.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // After cancelAll, another 10 seconds pass without either order being notified again.
        manager.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> shadowOf(manager).size() == 0);
    }

    @Test
    public void failedRequestsAreToldWithoutCrash() {
        OrderList list = fromSignIn(R.id.btnorders, OrderList.class);
        shadowOf(list).clickMenuItem(R.id.action_add);
        OrderNew screen = next(list, OrderNew.class);
        // Saving before anything is loaded or chosen must not crash.
        screen.findViewById(R.id.btnordersave).performClick();
        screen.findViewById(R.id.chkselectall).performClick();
        ListView items = (ListView) screen.findViewById(R.id.lstorderlist1);
        waitFor(() -> items.getCount() == 4);
        items.getChildAt(0).findViewById(R.id.btnplus).performClick();
        // The server stops after the items have loaded, so only the save fails.
        server.stop(0);
        screen.findViewById(R.id.btnordersave).performClick();
        waitFor(() -> "Order not placed".equals(ShadowToast.getTextOfLatestToast()));
        // The failed save keeps the chosen quantity for another try.
        assertEquals("1", text(items, 0, R.id.txtqty));

        OrderList down = fromSignIn(R.id.btnorders, OrderList.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // With the server down, the list never gets an adapter, even after 10 seconds.
        waitFor(() -> orders(down).getAdapter() == null);
        shadowOf(down).clickMenuItem(R.id.action_add);
        OrderNew empty = next(down, OrderNew.class);
        empty.findViewById(R.id.chkselectall).performClick();
        // Select all with no answer from the server leaves the item list without an adapter.
        waitFor(() -> ((ListView) empty.findViewById(R.id.lstorderlist1)).getAdapter() == null);
    }
}

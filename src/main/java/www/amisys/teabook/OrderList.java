/*
 * Lists orders fetched from a web service, filtered by customer, status and a from/to date range,
 * and lets the user open an order in OrderNew or cancel an order whose status is "F". fill_list
 * reads the two spinners and the two date fields, builds a query URL and hands it to getJSON,
 * whose background task passes the body to loadIntoListView to rebuild the adapter and the grand
 * total. A Handler started in onCreate polls every ten seconds for new orders, posts one
 * notification per order, and reports each order number back to the server through
 * clear_notification. Row taps hand the order and customer ids to OrderNew through the static
 * EditId and EditCustId. The fields SelectedOrder, SelectedOrderStatus, NotifiedOrder and Result
 * are written by callbacks and then read by later callbacks or background tasks.
 */
package www.amisys.teabook;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends AppCompatActivity{

    SearchView mSearchView;

    ListView objlstlist;
    TextView mfromdate;
    TextView mtodate;
    TextView mgrandTotal;

    /**
     * Last formatted date in dd-MM-yyyy form; both date listeners overwrite it with whichever date
     * was picked last.
     */
    String currentdate;
    /**
     * A single Calendar shared by both date listeners, so each pick replaces the other's values
     * inside it.
     */
    Calendar cal;
    SimpleDateFormat month_date;

    DatePickerDialog.OnDateSetListener objDatePickerDialog;
    DatePickerDialog.OnDateSetListener objDatePickerDialogto;
    DatePickerDialog dtpdialog;
    DatePickerDialog dtpdialogto;

    SimpleAdapter Listadapter;
    Spinner sp;

    Spinner spstatus;



    String Search = "";

    /**
     * Static ids of the order and customer from the last tapped row, handed to OrderNew; they are
     * set to "" before a new order is started.
     */
    public static String EditId="";
    public static String EditCustId="";


    /**
     * Order number of the most recently posted notification, read by clear_notification when it
     * starts its task.
     */
    String NotifiedOrder;
    /**
     * Order number from the row whose cancel icon was tapped; delete_record sends it to the
     * server.
     */
    String SelectedOrder = "0";
    /**
     * Written by every getView call and by every cancel-icon click, so it only holds the value
     * from the most recent of these.
     */
    String SelectedOrderStatus = "";
    /**
     * Customer id sent as the custid parameter; it stays "" until a customer item is selected.
     */
    String CustId = "";

    private Context context;
    String ServerURL = "";
    String ServerURL1 = "";
    String ServerURL2 = "";
    /**
     * Replaced in onCreate by SignIn.SignId before any request is built.
     */
    String signid = "10";
    /**
     * Status filter sent to the server; "Pending" is used until the status spinner has items.
     */
    String status ="Pending";
    String fromdate;
    String todate;
    /**
     * The status spinner reloads the list only when this is true; it is set at the very end of
     * onCreate.
     */
    boolean filterflag = false;
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
    /**
     * Sum of totalamt over the rows of the last load.
     */
    double GrandTotal = 0;
    /**
     * Written by the background tasks of delete_record and clear_notification.
     */
    String Result = "";
    /**
     * Customer spinner items; the first is a placeholder entry with an empty id.
     */
    List<AmisysSpinnerItem> AmisysList = new ArrayList<AmisysSpinnerItem>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        context = this;

        // The Handler is created on the main thread, so the polling runnable runs there and only
        // starts the async fetch in Read_NewOrder.
        final android.os.Handler handler = new android.os.Handler();
        // 10000 ms gives one poll every ten seconds, and the first poll comes ten seconds after
        // onCreate rather than at once.
        final int delay = 10000;//milliseconds

        // Reads new orders every delay and raises their notifications
        handler.postDelayed(new Runnable(){
            // Reposts itself every delay milliseconds until the screen is destroyed.
            public void run(){
                if (isDestroyed())
                { return; }
                Read_NewOrder();
                handler.postDelayed(this, delay);
            }
        }, delay);

        // signid has to be set before Fill_customer builds its URL, which happens further down in
        // this method.
        signid = SignIn.SignId;

        // Clears any ids left from an earlier visit so they do not reach OrderNew.
        EditId = "";
        EditCustId ="";

        Button btnshow = (Button) findViewById(R.id.btnshoworder);
        btnshow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fill_list();
            }
        });

        mfromdate = (TextView) findViewById(R.id.dtpOrderfrom);
        mtodate = (TextView) findViewById(R.id.dtpOrderto);
        mgrandTotal = (TextView) findViewById(R.id.txtorderlistTotal);
        cal = Calendar.getInstance();
        // The click handlers below read the day, month and year from fixed character positions, so
        // the date text must keep this dd-MM-yyyy layout.
        month_date = new SimpleDateFormat("dd-MM-yyyy");
        currentdate = month_date.format(cal.getTime());
        // Both ends of the range start at today's date.
        mfromdate.setText(currentdate);
        mtodate.setText(currentdate);

        objlstlist = (ListView) findViewById(R.id.lstorderlist);
        objlstlist.setOnItemClickListener(new ListClickHandler());


        mfromdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String fromdate = mfromdate.getText().toString();
                // Characters 0-1 hold the day, 3-4 the month and 6-9 the year.
                String dd = fromdate.substring(0, 2);
                String yy = fromdate.substring(6, 10);
                String mm = fromdate.substring(3, 5);
                int fromYear = Integer.parseInt(yy);
                int fromMonth = Integer.parseInt(mm);
                int fromDay = Integer.parseInt(dd);
                // The month is reduced by one because DatePickerDialog counts months from 0 while
                // the text counts them from 1 to 12.
                dtpdialog = new DatePickerDialog(OrderList.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        objDatePickerDialog, fromYear, fromMonth - 1, fromDay);
                dtpdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dtpdialog.show();
            }
        });

        mtodate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String todate = mtodate.getText().toString();
                // Same fixed-position parsing as the from-date handler.
                String dd = todate.substring(0, 2);
                String yy = todate.substring(6, 10);
                String mm = todate.substring(3, 5);
                int toYear = Integer.parseInt(yy);
                int toMonth = Integer.parseInt(mm);
                int toDay = Integer.parseInt(dd);
                dtpdialogto = new DatePickerDialog(OrderList.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        objDatePickerDialogto, toYear, toMonth - 1, toDay);
                dtpdialogto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dtpdialogto.show();
            }
        });

        // These listeners are assigned after the click handlers are created, but the handlers only
        // read the fields when clicked, so the listeners are already set by then.
        objDatePickerDialog = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear arrives zero-based, which Calendar.set expects; formatting turns it
                // back into a 1-12 month in dd-MM-yyyy.
                cal.set(year, monthOfYear, dayOfMonth);
                currentdate = month_date.format(cal.getTime());
                mfromdate.setText(currentdate);
            }
        };

        objDatePickerDialogto = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                cal.set(year, monthOfYear, dayOfMonth);
                currentdate = month_date.format(cal.getTime());
                mtodate.setText(currentdate);
            }
        };

        spstatus = (Spinner) findViewById(R.id.spinner_status);
        sp = (Spinner) findViewById(R.id.spinner_customer);
        spstatus.setEnabled(true);
        spstatus.setPrompt("Select a status");

        sp.setEnabled(true);
        sp.setPrompt("Select a Customer");
        // Fill_customer loads its items asynchronously, while Fill_status fills its spinner at
        // once with fixed entries.
        Fill_customer();
        Fill_status();

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Any customer selection reloads the list, including the placeholder entry with
                // its empty id.
                fill_list();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                if(filterflag)
                {
                    fill_list();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        filterflag =true;
    }

    public void fill_list() {

        // The selection is null while the customer list is still loading; CustId then keeps its
        // earlier value.
        if (sp.getSelectedItem() != null) {
            CustId = ((AmisysSpinnerItem) sp.getSelectedItem()).getId();
        }

        if(spstatus.getAdapter().getCount()>0) {
            // One of "All", "Pending", "Delivered" or "Cancel", sent as the status parameter.
            status = spstatus.getSelectedItem().toString();
        }

        fromdate = mfromdate.getText().toString();
        todate = mtodate.getText().toString();


        // Values are joined as they stand; with signid "10", an empty search and an empty custid,
        // the query begins read_order.php?signid=10&search=&custid=&fromdate=...
        ServerURL = CMS_Global.url + "read_order.php?signid=" + signid +"&search="+Search+"&custid="+ CustId +"&fromdate="+fromdate+"&todate="+todate+"&status="+status;
        getJSON(ServerURL);
    }

    /**
     * Runs a GET off the main thread and passes the trimmed body to loadIntoListView. Any failure
     * yields null, which leaves the list as it is.
     */
    private void getJSON(final String urlWebService) {
        class GetJSON extends AsyncTask<Void, Void, String> {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s==null)
                { return; }
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).toString();
                try {
                    // A body that is not a JSON array throws here and is only logged, so the list
                    // shown before stays in place.
                    loadIntoListView(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {

                try {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        // Each line gets back a newline, and the trim below removes the trailing
                        // one.
                        sb.append(json + "\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    return sb.toString().trim();
                } catch (Exception e) {
                    return null;
                }

            }
        }

        GetJSON getJSON = new GetJSON();
        getJSON.execute();

    }

    private void loadIntoListView(String json) throws JSONException {
        // A new list is built on each load, so rows from the previous load do not carry over.
        List<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();
        HashMap h1;

        JSONArray jsonarray = new JSONArray(json);
        // The total is reset so that only the rows of this response are summed.
        GrandTotal = 0;
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject obj = jsonarray.getJSONObject(i);
            // totalamt is shown as text and also parsed as a double, so it must be numeric or
            // Double.parseDouble throws NumberFormatException.
            String totalamount = obj.getString("totalamt");
            h1 = new HashMap<String, String>();
            h1.put("txt", obj.getString("om_custname"));
            h1.put("description", obj.getString("Detail1"));
            h1.put("description1", obj.getString("SDetail1"));
            h1.put("date", obj.getString("om_date") + "");
            h1.put("time", obj.getString("om_time") + "");
            // For example, totalamt "120.50" is shown as "Rs.120.50".
            h1.put("amount", "Rs." + totalamount);
            h1.put("status", obj.getString("om_status") + "");
            h1.put("id", obj.getString("om_orderno")+"");
            h1.put("custid", obj.getString("om_custid")+"");
            GrandTotal = GrandTotal + Double.parseDouble(totalamount);

            temp.add(h1);

        }

        // Keys are matched by position to the view ids below: date goes to txtamount1, time to
        // txtamount2, amount to txtamount3 and id to txtorderid.
        String[] from = {"txt", "description", "description1", "id", "date", "time", "amount", "custid", "status"};
        Listadapter = new SimpleAdapter(getBaseContext(), temp, R.layout.listview_layout_orderlist, from, new int[]{
                R.id.txtname, R.id.txtdescription, R.id.txtdescription2, R.id.txtorderid, R.id.txtamount1, R.id.txtamount2, R.id.txtamount3, R.id.txtcustid, R.id.txtstatus}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView has already bound the texts, so the status read below belongs to
                // this row.
                View row = super.getView(position, convertView, parent);
                TextView tv1 = (TextView) row.findViewById(R.id.txtstatus);
                ImageView img = (ImageView) row.findViewById(R.id.imgcancel);
                img.setTag(row);

                // Status "T" colours the row green and "C" colours it red. Every other status
                // resets it to transparent, because SimpleAdapter reuses row views and would
                // otherwise keep an earlier row's colour.
                SelectedOrderStatus = tv1.getText().toString();
                if (SelectedOrderStatus.equals("T")) {
                    row.setBackgroundColor(Color.parseColor("#b3ffcc"));
                } else if (SelectedOrderStatus.equals("C")) {
                    row.setBackgroundColor(Color.parseColor("#ffb3b3"));
                } else {
                    row.setBackgroundColor(Color.TRANSPARENT);
                }

                // A new listener is set on every getView, and it reads the status and order id
                // from the row when clicked, so a reused row view acts on the data bound to it at
                // that time.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tv = (TextView) row.findViewById(R.id.txtstatus);
                        SelectedOrderStatus = "F";
                        if (tv != null)
                            SelectedOrderStatus = tv.getText().toString();
                        // Only status "F" opens the cancel confirmation; "C" reports an order
                        // already cancelled, and any other status is refused.
                        if (SelectedOrderStatus.equals("F")) {
                            TextView tv1 = (TextView) row.findViewById(R.id.txtorderid);
                            if (tv1 != null)
                                SelectedOrder = tv1.getText().toString();
                            new AlertDialog.Builder(OrderList.this)
                                    .setMessage("Are you sure you want cancel this order? ")
                                    .setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();
                        }
                        else if (SelectedOrderStatus.equals("C"))
                        {
                            Toast.makeText(OrderList.this, "this is  cancel order", Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(OrderList.this, "You can not cancel this order", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return row;
            }
        };

        // A new adapter replaces the old one on every load.
        objlstlist.setAdapter(Listadapter);
        // Because GrandTotal is a double, totals "100" and "50" show as " Total : 150.0".
        mgrandTotal.setText(" Total : " + GrandTotal);
    }

     /**
      * Shared by both dialog buttons: Yes starts the cancel request and No only lets the dialog
      * close.
      */
     DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    delete_record();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };
    };


     /**
      * Posts the cancel request for SelectedOrder. The server reply "1" counts as success, and any
      * other reply, including "" after a failed request, shows the refusal message. The list is
      * reloaded in both cases so the row shows its current status.
      */
     private void delete_record() {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                    Result = "";
                    try {
                        // SelectedOrder is read when the background task runs, not when it is
                        // queued.
                        String link = CMS_Global.url + "cancel_order.php?signid="+signid + "&orderno="+ SelectedOrder;
                        HttpClient client = new DefaultHttpClient();
                        HttpPost post = new HttpPost(link);
                        HttpResponse resp = client.execute(post);
                        resp.getEntity();
                        Result = EntityUtils.toString(resp.getEntity()).trim();
                    } catch (ClientProtocolException e) {
                    } catch (IOException e) {
                    }
                // Result is a shared field, emptied first, so a request that throws returns "".
                return Result;
            }

            @Override
            protected void onPostExecute(String Result) {
                super.onPostExecute(Result);
                if(Result.equals("1"))
                {
                Toast.makeText(OrderList.this, "Order cancelled Successfully", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(OrderList.this, "You can not cancel this order", Toast.LENGTH_LONG).show();
                }
                // Reloads with the filters currently selected, so the row's new status or colour
                // appears.
                fill_list();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Loads the customer spinner for the signed-in id.
     */
    public void Fill_customer() {
        ServerURL1 = CMS_Global.url + "read_customer.php?signid=" + signid;
        getJSON_s(ServerURL1);

    }

    /**
     * Uses the same background GET and null-on-failure handling as getJSON, but hands the body to
     * loadIntoSpinner.
     */
    private void getJSON_s(final String urlWebService) {
        class GetJSON_s extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s==null)
                { return; }
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).toString();
                try {
                    loadIntoSpinner(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {

                try {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    return sb.toString().trim();
                } catch (Exception e) {
                    return null;
                }

            }
        }

        GetJSON_s getJSON_s = new GetJSON_s();
        getJSON_s.execute();

    }

    /**
     * Items are appended to AmisysList without clearing it, so each call adds the placeholder and
     * every customer again. Each customer item takes its name from cm_custname and its id from
     * cm_custid, and the placeholder's empty id is sent as an empty custid.
     */
    private void loadIntoSpinner(String json) throws JSONException {

        JSONArray jsonarray = new JSONArray(json);
        AmisysSpinnerItem strline = new AmisysSpinnerItem("--------------", "", "", "");
        AmisysList.add(strline);
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject obj = jsonarray.getJSONObject(i);
            String id = obj.getString("cm_custid");
            strline = new AmisysSpinnerItem(obj.getString("cm_custname"), id, "", "");
            AmisysList.add(strline);
        }
        // Setting this adapter replaces the spinner's items, and the customer listener in onCreate
        // reloads the list on any selection.
        ArrayAdapter<AmisysSpinnerItem> dataAdapter = new ArrayAdapter<AmisysSpinnerItem>(this, android.R.layout.simple_spinner_item, AmisysList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(dataAdapter);
    }

    /**
     * Row taps store the row's order and customer ids in the statics, then open OrderNew unless
     * the status is "C".
     */
    public class ListClickHandler implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
            TextView tv = (TextView) viewClicked.findViewById(R.id.txtorderid);
            EditId = tv.getText().toString();
            TextView tv1 = (TextView) viewClicked.findViewById(R.id.txtcustid);
            EditCustId = tv1.getText().toString();
            TextView tv2 = (TextView) viewClicked.findViewById(R.id.txtstatus);
            String status = tv2.getText().toString();

            // A cancelled order only shows a message, but EditId and EditCustId have already been
            // overwritten.
            if (status.equals("C")) {
                Toast.makeText(OrderList.this, "This is cancel order..you can not delivered this order", Toast.LENGTH_LONG).show();
            } else if (status.equals("T")) {
                Intent intent = new Intent(OrderList.this, OrderNew.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(OrderList.this, OrderNew.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {
            // Empty ids let OrderNew start a blank order; finish closes this list behind it.
            EditId = "";
            EditCustId ="";
            startActivity(new Intent(OrderList.this, OrderNew.class));
            finish();
            return true;
        } else if (id == R.id.action_refresh) {
            // Reloads the list with the current filters.
            fill_list();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the status spinner with four fixed entries and selects index 1, "Pending", which
     * matches the default value of status.
     */
    public void Fill_status() {

        List<String> categories = new ArrayList<String>();
        categories.add("All");
        categories.add("Pending");
        categories.add("Delivered");
        categories.add("Cancel");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spstatus.setAdapter(dataAdapter);
        spstatus.setSelection(1);


    }



    /**
     * Posts one notification for a new order and then reports its number to the server. On Android
     * O and later, the channel must exist before a notification can be posted to it, and here the
     * server's id field serves as both the channel's id and its name.
     */
    private void addNotification(String OrderNo, String customer, String Detail , String id) {

        String CHANNEL_ID = id; // Name of notification channel that shows in system settings
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = getSystemService(NotificationManager. class);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,CHANNEL_ID)
                .setSmallIcon(R.drawable.tea)
                .setContentTitle(customer)
                .setContentText(Detail)
                .setSubText("New Order")
                .setAutoCancel(false)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS) // set default sound & lights
                .setPriority(NotificationCompat.PRIORITY_DEFAULT); // set priority


        // Tapping the notification opens this screen with CLEAR_TOP and the extra
        // notification=yes.
        Intent resultIntent = new Intent(this, OrderList.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("notification","yes");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are refreshed on each call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(resultPendingIntent);

        // The order number is the notification id, so each order gets its own notification and a
        // repeated number replaces the earlier one; OrderNo must parse as an int.
        int notificationId = Integer.parseInt(OrderNo);

        // Build the notification
        Notification notification = notificationBuilder.build();

        // Get the notification manager
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        // Issue the notification
        notificationManagerCompat.notify(notificationId, notification);

        // clear_notification hands this order number to its background task, which marks the
        // order on the server.
        NotifiedOrder = OrderNo;
        clear_notification();

    }

    /**
     * Called by the polling runnable every ten seconds.
     */
    public void Read_NewOrder() {
        getJSON_notification(CMS_Global.url + "read_notifyorder.php?signid=" + signid);

    }
    /**
     * Uses the same fetch pattern as getJSON, passing the body to loadIntoListView_Notification; a
     * failed request returns null and is skipped until the next poll.
     */
    private void getJSON_notification(final String urlWebService) {
        class GetJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s==null)
                { return; }
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).toString();
                try {
                    loadIntoListView_Notification(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {

                try {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    return sb.toString().trim();
                } catch (Exception e) {
                    return null;
                }

            }
        }

        GetJSON getJSON = new GetJSON();
        getJSON.execute();

    }
    /**
     * Each array element produces one notification and one clear_notification request, in array
     * order.
     */
    private void loadIntoListView_Notification(String json) throws JSONException
    {

        JSONArray jsonarray = new JSONArray(json);

        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject obj = jsonarray.getJSONObject(i);
            addNotification(obj.getString("orderno"), obj.getString("custname"), obj.getString("Detail"), obj.getString("id"));
        }
    }

    /**
     * NotifiedOrder is passed to execute, so each task keeps the order number it was started with
     * even after the next array element changes the field.
     */
    private void clear_notification() {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                try {
                    // params[0] is the order number given to execute below.
                    String link = CMS_Global.url + "update_temporder.php?signid="+signid + "&orderno="+ params[0];
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(link);
                    HttpResponse resp = client.execute(post);
                    resp.getEntity();
                    Result = EntityUtils.toString(resp.getEntity()).trim();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                // The reply is stored in the shared Result field, and onPostExecute does nothing
                // with it.
                return Result;
            }

            @Override
            protected void onPostExecute(String Result) {
                super.onPostExecute(Result);

            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(NotifiedOrder);
    }
}

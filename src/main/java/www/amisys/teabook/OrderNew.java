/*
 * Lets the user build a customer's item order, or mark an existing order delivered, depending on
 * whether OrderList supplied an edit id. onCreate reads the edit id, the customer id and the
 * sign-in id, then loads customers into the spinner. The spinner's selection and the select-all
 * checkbox each trigger fill_list, which fetches item rows and shows them through MyListAdapter.
 * Both fetches run on AsyncTasks that return the trimmed response text, or null on failure, and
 * parse it as a JSON array on the UI thread. The save button gathers every adapter row with a
 * positive quantity into a JSON array and posts it to insert_order.php, either through Save and
 * InsertData or through Update and UpdateData.
 */
package www.amisys.teabook;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the listeners and the background tasks. CustId, orderdate
 * and LocalTime are rewritten by several methods, so their value depends on which one ran last.
 */
public class OrderNew extends AppCompatActivity {
    ImageView iv;
    TextView morderdate;
    DatePickerDialog dtpdialog;
    /**
     * Shared by the date dialog listener, which sets the chosen day on it, and by onCreate, which
     * formats today's date from it.
     */
    Calendar cal;
    /**
     * Pattern dd-MM-yyyy; the date click handler relies on this fixed layout when it slices the
     * text by position.
     */
    SimpleDateFormat month_date;
    String currentdate, orderdate, LocalTime;
    DatePickerDialog.OnDateSetListener objDatePickerDialog;
    SimpleDateFormat CurrentTime;
    Spinner sp;
    CheckBox checkbox;
    /**
     * Rows from the latest item fetch; loadIntoListView replaces it with a new list each time
     * rather than clearing it.
     */
    ArrayList<Product> lstproducts = new ArrayList<Product>();
    private ListView listView;
    String Result = "";
    int intR = 0;
    /**
     * Refilled by Save and Update with copies of the rows that have a positive quantity.
     */
    ArrayList<Product> lstproductOrders = new ArrayList<Product>();
    /**
     * Adapter over the latest item rows. Save and Update read the quantities and totals entered
     * through it, and do nothing while it is still null.
     */
    private MyListAdapter ObjMyListAdapter;
    String signid = "";
    /**
     * Item query URL, rebuilt by fill_list on each call.
     */
    String ServerURL = "";
    /**
     * Customer query URL, built by Fill_customer.
     */
    String ServerURL1 = "";
    /**
     * Post target for both InsertData and UpdateData.
     */
    String ServerURL2 = "";
    /**
     * Receives the text body of the last post reply.
     */
    String OrderNo = "";
    /**
     * Copied from OrderList.EditId. Comparing it with the "" literal decides, throughout the
     * class, between placing a new order and delivering an existing one.
     */
    String Editorderid = "";
    /**
     * Starts as OrderList.EditCustId and is sent as editid when customers are read. It is later
     * overwritten by the spinner selection or by edited item rows.
     */
    String CustId = "";
    String CustName = "";

    /**
     * Backing list of the customer spinner; loadIntoSpinner clears and refills it on each customer
     * fetch.
     */
    List<AmisysSpinnerItem> AmisysList = new ArrayList<AmisysSpinnerItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_new);
        Editorderid = OrderList.EditId;
        CustId = OrderList.EditCustId;
        signid = SignIn.SignId;
        // Built once here, so the signid and editid in the post URL are the ones present when the
        // screen opened.
        ServerURL2 = CMS_Global.url+"insert_order.php?signid="+signid+"&editid="+Editorderid;

        morderdate = (TextView) findViewById(R.id.dtpdate);
        checkbox = (CheckBox) findViewById(R.id.chkselectall);
        cal = Calendar.getInstance();
        month_date = new SimpleDateFormat("dd-MM-yyyy");
        currentdate = month_date.format(cal.getTime());
        morderdate.setText(currentdate);
        morderdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the shown text back so the dialog opens on the date currently displayed,
                // including one set from an edited order's rows.
                orderdate = morderdate.getText().toString();
                // Positions follow the dd-MM-yyyy layout: day at 0-2, month at 3-5, year at 6-10.
                // Text in any other layout makes substring or parseInt throw.
                String strday = orderdate.substring(0, 2);
                String stryear = orderdate.substring(6, 10);
                String strmnth = orderdate.substring(3, 5);
                int intyear = Integer.parseInt(stryear);
                int intmonth = Integer.parseInt(strmnth);
                int intday = Integer.parseInt(strday);
                // DatePickerDialog takes a zero-based month, so a shown month 11 becomes 10.
                // objDatePickerDialog is assigned after this listener is registered, but before
                // any click can reach this line.
                dtpdialog = new DatePickerDialog(OrderNew.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, objDatePickerDialog, intyear, intmonth - 1, intday);
                dtpdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dtpdialog.show();
            }
        });
        objDatePickerDialog = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // Writes the pick into the shared cal and reformats it, so the text keeps the
                // dd-MM-yyyy layout that the click handler slices.
                cal.set(selectedYear, selectedMonth, selectedDay);
                currentdate = month_date.format(cal.getTime());
                morderdate.setText(currentdate);
            }
        };
        listView = (ListView) findViewById(R.id.lstorderlist1);
        sp = (Spinner) findViewById(R.id.spinner_customer);
        sp.setEnabled(true);
        sp.setPrompt("Select a Customer");
        final Button btnsave = (Button) findViewById(R.id.btnordersave);

        // Both branches load customers; only the button label and the title differ: Order for a
        // new order, Deliver for an edit.
        if (Editorderid == "") {
            btnsave.setEnabled(true);
            btnsave.setText("Order");
            getSupportActionBar().setTitle("Add New Order");
            Fill_customer();
        } else {
            btnsave.setEnabled(true);
            btnsave.setText("Deliver");
            getSupportActionBar().setTitle("Deliver Order");
            Fill_customer();
        }

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same edit id test routes the press to Save for a new order or to Update for
                // a delivery.
                if (Editorderid == "") {
                    Save();
                } else {
                    Update();
                }
            }
        });
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Each new customer choice reloads the item rows.
                fill_list();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling reloads the rows with the new selectall flag, and the fresh adapter
                // drops quantities entered in the current one.
                fill_list();
            }
        });
    }
    /**
     * Picks the item endpoint. For a new order it needs a selected customer and sends that
     * customer's id; for a delivery it sends the edit id instead, so the spinner choice does not
     * change the query.
     */
    public void fill_list(){
        if (Editorderid == "") {
            // Nothing loads while no customer is selected, for example when the customer list
            // came back empty.
            if (sp.getSelectedItem() == null)
            { return; }
            CustId = ((AmisysSpinnerItem) sp.getSelectedItem()).getId();
            // Concatenating the boolean gives the text true or false for the selectall parameter.
            String flag = "" + checkbox.isChecked();
            ServerURL = CMS_Global.url+"read_itemfororder.php?signid="+signid+"&custid="+CustId+"&selectall="+flag;
        } else {
            String flag = "" + checkbox.isChecked();
            ServerURL = CMS_Global.url+"read_itemfororderedit.php?signid="+signid+"&editid="+Editorderid+"&selectall="+flag;
        }
        // Returns at once; the rows appear later, when the task's onPostExecute parses the reply.
        getJSON(ServerURL);
    }

    public void Fill_customer() {
        // editid carries CustId, which in delivery mode is the customer of the order being edited.
        ServerURL1 = CMS_Global.url+"read_customer.php?signid="+signid+"&editid="+CustId;
        getJSON_s(ServerURL1);
    }

    /**
     * Runs the customer fetch off the UI thread and hands the text to loadIntoSpinner on the UI
     * thread.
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
                    // Reads the whole body line by line; the final trim removes the newline
                    // appended after the last line.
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
                    // Any network failure yields null, and the spinner keeps its previous contents.
                    return null;
                }
            }
        }
        GetJSON_s getJSON_s = new GetJSON_s();
        getJSON_s.execute();
    }

    /**
     * Expects a JSON array of objects with cm_custname and cm_custid; a malformed reply throws
     * JSONException, which onPostExecute only prints.
     */
    private void loadIntoSpinner(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        AmisysList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            // Display name comes first and id second; the two trailing fields are left empty.
            AmisysSpinnerItem customer = new AmisysSpinnerItem(obj.getString("cm_custname"), obj.getString("cm_custid"), "", "");
            AmisysList.add(customer);
        }
        ArrayAdapter<AmisysSpinnerItem> spinnerArrayAdapter = new ArrayAdapter<AmisysSpinnerItem>(this, android.R.layout.simple_spinner_item, AmisysList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting the adapter gives the spinner a selection, and the selection listener then loads
        // the matching items.
        sp.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Same fetch as getJSON_s, but loadIntoListView parses the reply.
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
                        sb.append(json + "\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    return sb.toString().trim();
                } catch (Exception e) {
                    // Null makes onPostExecute skip parsing, so the current rows stay on screen.
                    return null;
                }
            }
        }
        GetJSON getJSON = new GetJSON();
        getJSON.execute();
    }

    /**
     * Builds one Product per returned object and swaps in a new adapter, so quantities typed into
     * the previous adapter are not carried over.
     */
    private void loadIntoListView(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        lstproducts = new ArrayList<Product>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            // New-order rows start at quantity 0 and total 0; only delivery rows take om_qty and
            // om_total.
            String strqty = "0";

            // Image paths are the server's images/items/ folder plus each row's im_filename.
            String strbase = CMS_Global.url+"images/items/";
            double intprice = Double.parseDouble(obj.getString("CRate"));
            int intitemid = Integer.parseInt(obj.getString("im_itemid"));
            String fname = strbase + obj.getString("im_filename");
            int intqty=0;
            double lblTotal=0;
            // In delivery mode a row keeps 0 unless om_qty is non-empty text other than null.
            if (Editorderid != "") {
                strqty = obj.getString("om_qty");
                if (strqty != null && !strqty.isEmpty() && !strqty.equals("null")) {
                    intqty = Integer.parseInt(obj.getString("om_qty"));
                    lblTotal = Double.parseDouble(obj.getString("om_total"));
                    // Any row with a positive quantity overwrites the customer and the date, so
                    // with several such rows the last one's values stay.
                    if (intqty > 0) {
                        CustName = obj.getString("om_custname");
                        CustId = obj.getString("om_custid");
                        orderdate = "" + obj.getString("orderdate");
                        morderdate.setText(orderdate);
                    }
                }
            }
            // Argument order is name, rate, item id, quantity, line total, image path.
            Product product = new Product(obj.getString("im_itemname"),  intprice, intitemid, intqty,lblTotal, fname);
            lstproducts.add(product);
        }
        // Created only here, so Save and Update have nothing to send until the first item fetch
        // succeeds.
        ObjMyListAdapter = new MyListAdapter(this, lstproducts);
        listView.setAdapter(ObjMyListAdapter);
    }

    /**
     * Sends every row with a positive quantity as a single JSON array, then refreshes the list.
     * The post's task tells whether the order was placed.
     */
    private void Save() {
        orderdate = morderdate.getText().toString();
        // Time of day is taken in the fixed GMT+5:30 zone, whatever the device zone, in 24-hour
        // form, for example 14:05.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("HH:mm");
        date.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        LocalTime = date.format(currentLocalTime);
        AmisysSpinnerItem objAmisysSpinnerItem = (AmisysSpinnerItem) sp.getSelectedItem();


        // Nothing is sent while no customer is selected or the item list has not loaded.
        if (objAmisysSpinnerItem == null || ObjMyListAdapter == null)
        { return; }
        CustId = objAmisysSpinnerItem.getId();
        CustName = objAmisysSpinnerItem.getDisplayName();
        List<NameValuePair> params = new ArrayList<>();
        JSONArray orderarr = new JSONArray();
        // Cleared first so it holds only the rows of this save.
        lstproductOrders.clear();
        for (int i = 0; i < ObjMyListAdapter.listProducts.size(); i++) {
            // Rows at 0 or below are left out; if none qualify, an empty array [] is still posted.
            if (ObjMyListAdapter.listProducts.get(i).CartQuantity > 0) {
                // Copies each field, then sets quantity and totals again, including GrandTotal,
                // which the constructor leaves at 0.
                Product objproduct = new Product(ObjMyListAdapter.listProducts.get(i).ProductName,  ObjMyListAdapter.listProducts.get(i).ProductPrice, ObjMyListAdapter.listProducts.get(i).ItemId, ObjMyListAdapter.listProducts.get(i).CartQuantity ,ObjMyListAdapter.listProducts.get(i).Total, ObjMyListAdapter.listProducts.get(i).Strpath);
                objproduct.CartQuantity = ObjMyListAdapter.listProducts.get(i).CartQuantity;
                objproduct.Total = ObjMyListAdapter.listProducts.get(i).Total;
                objproduct.GrandTotal = ObjMyListAdapter.listProducts.get(i).GrandTotal;
                // Every value is sent as text: for rate 12.5 and quantity 3, rate is "12.5" and
                // qty is "3", while total is whatever the adapter stored on the row.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("status", "F");
                    obj.put("remarks","");
                    obj.put("itemid", "" + objproduct.ItemId);
                    obj.put("custid", CustId);
                    obj.put("itemname", "" + objproduct.ProductName);
                    obj.put("custname", CustName);
                    obj.put("localtime", LocalTime);
                    obj.put("rate", "" + objproduct.ProductPrice);
                    obj.put("qty", "" + objproduct.CartQuantity);
                    obj.put("total", "" + objproduct.Total);
                    obj.put("orderdate", orderdate);
                    // orderno carries the edit id; Update leaves this key out.
                    obj.put("orderno", Editorderid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                orderarr.put(obj);
                lstproductOrders.add(objproduct);
            }
        }
        // The whole array travels as one form field named jsonorder.
        params.add(new BasicNameValuePair("jsonorder", orderarr.toString()));
        // The post runs in the background, and this call returns before it finishes.
        InsertData(params);
        // Reloads the rows without waiting for the post, which resets the quantities shown.
        fill_list();
        morderdate.requestFocus();
    }

    /**
     * Posts the form field jsonorder to ServerURL2. The reply text is stored in OrderNo, and the
     * task tells the user whether the request went through.
     */
    public boolean InsertData(List<NameValuePair> params) {
        // Declared inside the method so that doInBackground can read the params argument directly;
        // execute passes no arguments.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params1) {
                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(ServerURL2);
                    // Add your data
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    response.getEntity();
                    // No HTTP status is checked, so any reply that arrives counts as placed.
                    OrderNo = EntityUtils.toString(response.getEntity());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // onPostExecute uses only whether the result is null; this text is never shown.
                return "Data Inserted Successfully";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Toast.makeText(OrderNew.this, result == null ? "Order not placed" : "Order Placed Successfully", Toast.LENGTH_LONG).show();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
        // Always true, since the outcome is known only after the task finishes.
        return true;
    }

    /**
     * Same payload as Save but with a 12-hour "hh:mm a" time and no orderno. After sending, it
     * returns to OrderList without waiting for the server; the post's task tells the outcome.
     */
    private void Update() {
        orderdate = morderdate.getText().toString();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        Date currentLocalTime = cal.getTime();
        // 12-hour form with a marker: 02:05 PM where Save would send 14:05.
        DateFormat date = new SimpleDateFormat("hh:mm a");
        date.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        LocalTime = date.format(currentLocalTime);
        AmisysSpinnerItem objAmisysSpinnerItem = (AmisysSpinnerItem) sp.getSelectedItem();
        if (objAmisysSpinnerItem == null || ObjMyListAdapter == null)
        { return; }
        CustId = objAmisysSpinnerItem.getId();

        CustName = objAmisysSpinnerItem.getDisplayName();
        List<NameValuePair> params = new ArrayList<>();
        JSONArray orderarr = new JSONArray();
        lstproductOrders.clear();
        for (int i = 0; i < ObjMyListAdapter.listProducts.size(); i++) {
            if (ObjMyListAdapter.listProducts.get(i).CartQuantity > 0) {
                Product objproduct = new Product(ObjMyListAdapter.listProducts.get(i).ProductName,  ObjMyListAdapter.listProducts.get(i).ProductPrice, ObjMyListAdapter.listProducts.get(i).ItemId, ObjMyListAdapter.listProducts.get(i).CartQuantity ,ObjMyListAdapter.listProducts.get(i).Total, ObjMyListAdapter.listProducts.get(i).Strpath);
                objproduct.CartQuantity = ObjMyListAdapter.listProducts.get(i).CartQuantity;
                objproduct.Total = ObjMyListAdapter.listProducts.get(i).Total;
                objproduct.GrandTotal = ObjMyListAdapter.listProducts.get(i).GrandTotal;
                JSONObject obj = new JSONObject();
                try {
                    obj.put("status", "F");
                    obj.put("remarks","");
                    obj.put("itemid", "" + objproduct.ItemId);
                    obj.put("custid", CustId);
                    obj.put("itemname", "" + objproduct.ProductName);
                    obj.put("custname", CustName);
                    obj.put("localtime", LocalTime);
                    obj.put("rate", "" + objproduct.ProductPrice);
                    obj.put("qty", "" + objproduct.CartQuantity);
                    obj.put("total", "" + objproduct.Total);
                    // No orderno key here; the edit id reaches the server only as the editid in
                    // ServerURL2.
                    obj.put("orderdate", orderdate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                orderarr.put(obj);
                lstproductOrders.add(objproduct);
            }
        }

        params.add(new BasicNameValuePair("jsonorder", orderarr.toString()));
        UpdateData(params);
        // OrderList opens and this screen finishes while the post may still be running; the result
        // toast appears later.
        startActivity(new Intent(this, OrderList.class));
        finish();
    }

    /**
     * Same post as InsertData, for a delivery.
     */
    public boolean UpdateData(List<NameValuePair> params) {
        // Same work as InsertData's task; only the toast text and the caught exceptions differ.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params1) {
                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(ServerURL2);
                    // Add your data
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    response.getEntity();
                    OrderNo = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    // ClientProtocolException extends IOException, so protocol errors also land
                    // here and give null.
                    return null;
                }

                return "Data Inserted Successfully";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Toast.makeText(OrderNew.this, result == null ? "Order not delivered" : "Order Delivered Successfully", Toast.LENGTH_LONG).show();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
        return true;
    }

    /**
     * Fetches an image from a URL on a background thread and puts it into the ImageView given to
     * the constructor.
     */
    private class DownLoadImageTask1 extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownLoadImageTask1(ImageView imageView) {
            this.imageView = imageView;
        }

        /*
            doInBackground(Params... params)
                Override this method to perform a computation on a background thread.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the download or the decoding fails.
            return mIcon11;
        }

        /*
            onPostExecute(Result result)
                Runs on the UI thread after doInBackground(Params...).
         */
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so touching the view here is allowed.
            imageView.setImageBitmap(result);
        }
    }
}

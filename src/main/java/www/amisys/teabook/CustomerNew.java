/*
 * Shows a form for one customer record and saves, loads or deletes it through server scripts.
 * onCreate takes the signed-in id from SignIn and the chosen record id from CustomerList. An empty
 * record id sets up a new entry; otherwise getJSON_Customer fetches the record and FillData copies
 * it into the fields. Save checks the required fields, copies the text into the string fields, and
 * InsertData posts them in the background, while delete_record posts a delete request the same
 * way. Both return to CustomerList at once, and a toast reports the server's numeric answer when
 * it arrives.
 */
package www.amisys.teabook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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

public class CustomerNew extends AppCompatActivity
{
    /**
     * Form fields looked up in onCreate; every other method reads or writes them, so onCreate must
     * run first.
     */
    public EditText mcustname,mshopno,mcomplex,mloginpassword;
    public EditText marea,mcity,mctperson1,mmobile1,mmobile2,mgstno,mremarks,mloginid;
    /**
     * Snapshot of the form text taken by Save and read later by InsertData's background thread, so
     * the values posted are those present when Save ran, not later edits.
     */
    String Custname,Shopno,Complex,Area,City,Ctperson1,Mobile1,Mobile2,Gstno,LoginId,LoginPassword,Remarks;
    /**
     * ServerURL is the insert script used for both new and edited customers; ServerURL1 is built
     * in onCreate once the sign-in and record ids are known.
     */
    String ServerURL = CMS_Global.url+"insert_customer.php",ServerURL1="";
    /**
     * Result holds the last trimmed server reply and is shared by the delete and insert tasks;
     * Editcustid is the record being edited, empty for a new one.
     */
    String Result="",signid="",Editcustid="";
    /**
     * Reply code parsed in onPostExecute from the server's answer.
     */
    int intR=0;
    Button button;
    ImageView Iv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_new);
        signid=SignIn.SignId;

        Editcustid=CustomerList.EditId;
        // Both ids go into the query string; this URL is used only when an existing record is
        // opened.
        ServerURL1 = CMS_Global.url + "read_customer.php?signid=" + signid + "&editid=" + Editcustid;
        mcustname = (EditText)findViewById(R.id.txtcustname);
        mshopno = (EditText)findViewById(R.id.txtshopno);
        mcomplex = (EditText)findViewById(R.id.txtcompex);
        marea = (EditText)findViewById(R.id.txtarea);
        mcity = (EditText)findViewById(R.id.txtcity);
        mctperson1 = (EditText)findViewById(R.id.txtctperson1);
        mmobile1 = (EditText)findViewById(R.id.txtmobile1);
        mmobile2 = (EditText)findViewById(R.id.txtmobile2);
        mgstno = (EditText)findViewById(R.id.txtgstno);
        mremarks = (EditText)findViewById(R.id.txtremarks);
        mloginid = (EditText)findViewById(R.id.txtcustuserid);
        mloginpassword = (EditText)findViewById(R.id.txtcustuserpassword);

        // Copies the first mobile number into the login id field as it is typed, so each change to
        // the number overwrites the login id; typing 98 leaves 98 in both fields.
        mmobile1.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (!s.equals(""))
                {
                    mloginid.setText(mmobile1.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        Button btnsave = (Button)findViewById(R.id.btncustsave);
        Button  btndelete = (Button)findViewById(R.id.btncustdelete);

        btnsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Save();

            }
        });
        btndelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                delete_record();
            }
        });


        // An empty edit id means a new customer, with Save only and no delete; otherwise the
        // button reads Update, delete is shown and the stored record is fetched to fill the form.
        if(Editcustid=="") {
            btnsave.setEnabled(true);
            btnsave.setText("Save");
            btndelete.setVisibility(View.INVISIBLE);
        }
        else
        {
            btnsave.setEnabled(true);
            btnsave.setText("Update");
            btndelete.setVisibility(View.VISIBLE);
            getJSON_Customer(ServerURL1);
        }
    }

    private void delete_record()
    {
        // Local task class so it can reach the activity's signid, Editcustid and Result fields;
        // the network call runs off the main thread and the toast runs on it.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                try{
                    // The ids travel only in the query string; this POST has no body.
                    String ServerURL3 = CMS_Global.url+"delete_customer.php?signid="+signid+"&editid="+Editcustid;
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(ServerURL3);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    httpResponse.getEntity();
                    //yaha se hamara result value aata hai
                    Result=EntityUtils.toString(httpResponse.getEntity()).trim();
                }
                catch (ClientProtocolException e) {

                } catch (IOException e) {

                }
                return Result;
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);
                // An empty answer, left by a failed request, or any other non-number counts as not deleted.
                try { intR=Integer.parseInt(result); } catch (NumberFormatException e) { intR=0; }
                // Only the reply 1 counts as deleted; for example both 0 and a non-numeric reply
                // show the refusal message.
                if(intR==1) {
                    Toast.makeText(CustomerNew.this, "Data Delete Successfully",
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(CustomerNew.this, "You can not delete this record",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

        // Runs right after execute returns, without waiting for the reply, so the list opens while
        // the delete may still be running; the toast appears later through CustomerNew.this.
        startActivity(new Intent(CustomerNew.this, CustomerList.class));
        finish();
    }
    private void Save() {

        // Reset errors.
        mcustname.setError(null);
        mshopno.setError(null);
        mcomplex.setError(null);
        marea.setError(null);
        mcity.setError(null);
        mctperson1.setError(null);
        mmobile1.setError(null);
        mmobile2.setError(null);
        mgstno.setError(null);
        mremarks.setError(null);
        mloginid.setError(null);
        mloginpassword.setError(null);

        // Store values at the time of the save attempt.
        Custname = mcustname.getText().toString();
        Shopno = mshopno.getText().toString();
        Complex = mcomplex.getText().toString();
        Area = marea.getText().toString();
        City = mcity.getText().toString();
        Ctperson1 = mctperson1.getText().toString();
        Mobile1= mmobile1.getText().toString();
        Mobile2= mmobile2.getText().toString();
        Gstno= mgstno.getText().toString();
        LoginId= mloginid.getText().toString();
        LoginPassword= mloginpassword.getText().toString();
        Remarks= mremarks.getText().toString();
        // cancel and focusView record the failed check, so that field gets focus and nothing is
        // sent.
        boolean cancel = false;
        View focusView = null;


        // Check the required fields.
        if (TextUtils.isEmpty(Custname)) {
            // The checks form one else-if chain, so only the first empty field among name, first
            // mobile and login id is flagged; with both name and mobile empty, only the name shows
            // an error.
            mcustname.setError(getString(R.string.error_field_required));
            focusView = mcustname;
            cancel = true;
        }
        else if (TextUtils.isEmpty(Mobile1)) {
            mmobile1.setError(getString(R.string.error_field_required));
            focusView = mmobile1;
            cancel = true;
        }
        else if (TextUtils.isEmpty(LoginId)) {
            mloginid.setError(getString(R.string.error_field_required));
            focusView = mloginid;
            cancel = true;
        }

        if (cancel)
        {
            focusView.requestFocus();
        } else
        {
            // The insert task is started and the screen returns to the list at once; the result
            // toast follows when the reply arrives.
            InsertData();
            startActivity(new Intent(CustomerNew.this, CustomerList.class));
            finish();
        }
    }

    /**
     * Posts the snapshot fields as a URL-encoded form to the insert script and returns true as
     * soon as the task is started, since the outcome is only known later in onPostExecute.
     */
    public boolean InsertData()
    {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String>
        {

            @Override
            protected String doInBackground(String... params)
            {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("custname", Custname));
                    nameValuePairs.add(new BasicNameValuePair("shopno", Shopno));
                    nameValuePairs.add(new BasicNameValuePair("complex", Complex));
                    nameValuePairs.add(new BasicNameValuePair("area",Area));
                    nameValuePairs.add(new BasicNameValuePair("city",City));
                    nameValuePairs.add(new BasicNameValuePair("ctperson1",Ctperson1));
                    nameValuePairs.add(new BasicNameValuePair("mobile1",Mobile1));
                    // ctperson2 is sent as a fixed literal, not a form value.
                    nameValuePairs.add(new BasicNameValuePair("ctperson2","Name2"));
                    nameValuePairs.add(new BasicNameValuePair("mobile2",Mobile2));
                    nameValuePairs.add(new BasicNameValuePair("custloginid",LoginId));
                    nameValuePairs.add(new BasicNameValuePair("custloginpassword",LoginPassword));
                    nameValuePairs.add(new BasicNameValuePair("gstno",Gstno));
                    nameValuePairs.add(new BasicNameValuePair("remarks",Remarks));
                    nameValuePairs.add(new BasicNameValuePair("signid", signid));
                    // editid is empty for a new customer and holds the record id when editing, so
                    // the same insert script receives both new and edited records.
                    nameValuePairs.add(new BasicNameValuePair("editid", Editcustid));

                    try{
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(ServerURL);
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        httpResponse.getEntity();
                        //yaha se hamara result value aata hai
                        Result=EntityUtils.toString(httpResponse.getEntity()).trim();

                    }
                    catch (ClientProtocolException e) {

                    } catch (IOException e) {

                    }
                    return Result;
            }

            @Override
            protected void onPostExecute(String result)
            {

                super.onPostExecute(result);
                // An empty answer, left by a failed request, or any other non-number counts as not saved.
                try { intR=Integer.parseInt(result); } catch (NumberFormatException e) { intR=0; }
                // Reply codes: 9 means the name already exists, 1 means saved, and anything else,
                // including 0, reports not saved.
                if(intR==9) {
                    Toast.makeText(CustomerNew.this, "Name already exits",
                            Toast.LENGTH_LONG).show();
                }
                else if(intR==1) {
                    Toast.makeText(CustomerNew.this, "Data Submit Successfully",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(CustomerNew.this, "Data not saved",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
        return true;
    }

    //this method will interact with our web service
    private void getJSON_Customer(String urlWebService) {
        //As fetching the json string is a network operation
        //And we cannot perform a network operation in main thread
        //so we need an asynctask to do the operation
        class GetJSON extends AsyncTask<Void, Void, String> {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // doInBackground returns null when the connection or read fails; the form is then
                // left as it is.
                if (s==null)
                { return; }

                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).toString();
                //calling the method FillData to show the json string in the fields

                try
                {
                    // A reply that is not a JSON array, or that lacks a key, throws JSONException,
                    // which is only printed; fields set before the failing key keep their new
                    // text.
                    FillData(s);
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            protected String doInBackground(Void... voids) {

                try
                {
                    // Plain GET to read_customer.php; the lines are joined with newlines and the
                    // result is trimmed.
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
                }
                catch (Exception e)
                {
                    // Any failure, such as a malformed URL or an HTTP error status that makes
                    // getInputStream throw, becomes null.
                    return null;
                }
            }
        }
        GetJSON getJSON = new GetJSON();
        getJSON.execute();
    }
    /**
     * Expects a JSON array of customer objects. Every object is written into the same fields, so
     * with several rows the last one wins, and an empty array leaves the form blank.
     */
    private void FillData(String json) throws JSONException
    {
        JSONArray ja = new JSONArray(json);

        for (int i = 0; i < ja.length(); i++)
        {
            JSONObject jo = ja.getJSONObject(i);

                mcustname.setText(jo.getString("cm_custname"));
                mshopno.setText(jo.getString("cm_shopno"));
                mcomplex.setText(jo.getString("cm_complex"));
                marea.setText(jo.getString("cm_area"));
                mcity.setText(jo.getString("cm_city"));
                mctperson1.setText(jo.getString("cm_ctperson1"));
                mmobile1.setText(jo.getString("cm_custmob1"));
                mmobile2.setText(jo.getString("cm_custmob2"));
                mgstno.setText(jo.getString("cm_custgstno"));
                // Set after the first mobile number, whose watcher has just copied that number
                // into this field, so the stored login id replaces the copy.
                mloginid.setText(jo.getString("cm_loginid"));
                mloginpassword.setText(jo.getString("cm_loginpasword"));
                mremarks.setText(jo.getString("cm_remarks"));
        }
    }
}

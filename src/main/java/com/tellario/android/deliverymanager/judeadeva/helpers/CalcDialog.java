/*
 * Keypad dialog that edits one value across a list of orders: pick-up ETA, delivery ETA, piece
 * count or weight. For ETAs, typed digits are read as minutes added to the current time; for
 * counts, they are the new number. A preview label refreshes after each key. The constructor reads
 * the first order's current values before building the views, because the labels show them. Save
 * posts the same new value for every order in the list, through its own PostOrder each, when a
 * network connection is up.
 */
package com.tellario.android.deliverymanager.judeadeva.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tellario.android.deliverymanager.judeadeva.R;
import com.tellario.android.deliverymanager.judeadeva.models.Order;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalcDialog extends Dialog implements View.OnClickListener{

    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm", Locale.getDefault());
    SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Request codes that the constructor maps to PICKUP_ETA and DELIVER_ETA; any other constructor
     * value is kept and used as the edit type directly.
     */
    private static final int ORDER_PICKUP = 102; // for editing ETP
    private static final int ORDER_SIGNATURE = 104; //for editing delivery ETA
    Date pickupbyETA; //current order pick up eta
    Date deliverbyETA; //current order delivery eta
    Date rdate;
    Date ddate;
    Date peta;
    Date deta;
    String currentDriverNum;
    Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn_clear, btn_delete, btn_cancel, btn_save;
    TextView currentETA;
    TextView newETA;
    TextView calcView;
    Order order;
    ArrayList<Order> editList;
    /**
     * These start empty, so with an empty edit list the piece and weight labels show their not-set
     * text.
     */
    String _pieces = "";
    String _lbs = "";
    Context context;
    PostOrder po;
    AlertDialog.Builder alertDialog;

    /**
     * Edit types that select the title, the labels, the preview and the post action; a value
     * outside these four sets no title or labels, and Save posts nothing.
     */
    static final int PICKUP_ETA = 1;
    static final int DELIVER_ETA = 2;
    static final int EDIT_PIECES = 3;
    static final int EDIT_WEIGHT = 4;

    private int etaType;
    private int etaDialog;
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    public CalcDialog(Context _context, int _etaType, String _currentDriverNum, ArrayList<Order> _editList) {
        super(_context);
        this.context = _context;
        this.etaType = _etaType;
        if(_etaType == ORDER_PICKUP)
        { this.etaType = PICKUP_ETA; }
        if(_etaType == ORDER_SIGNATURE)
        { this.etaType = DELIVER_ETA; }
        this.currentDriverNum = _currentDriverNum;
        this.editList = _editList;
        // The labels show the current values of the order being edited.
        if (!editList.isEmpty())
        {
            // Only the first order's values are read; with several orders the label is later
            // replaced by Multiple Orders.
            order = editList.get(0);
            SimpleDateFormat feedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            // parse with a ParsePosition returns null instead of throwing when the text does not
            // match, so an unreadable ETA leaves peta or deta null and the label shows its unset
            // text.
            peta = feedFormat.parse(order.getPicketa(), new ParsePosition(0));
            deta = feedFormat.parse(order.getDropeta(), new ParsePosition(0));
            _pieces = order.getPieces();
            _lbs = order.getLbs();
        }
        // Runs after the values above are set, because initDialog builds the views and fills the
        // labels from them; the alert builder is used only later, on Save.
        initDialog(etaType);
        initAlertDialog();
    }

    private void initAlertDialog() {
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Attention!");
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // With cancelling turned off, the OK button is the way to close the alert.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void initDialog(int _etaType) {
        // setContentView must run before initCalcDialog, whose findViewById calls search this
        // layout.
        setContentView(R.layout.edit_calc);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Widens the dialog to the screen width; the height keeps the window's own value.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        switch (_etaType) {
            case PICKUP_ETA:
                CalcDialog.this.setTitle("Edit Pick-Up ETA");
                break;
            case DELIVER_ETA:
                CalcDialog.this.setTitle("Edit Deliver ETA");
                break;
            case EDIT_PIECES:
                CalcDialog.this.setTitle("Edit Piece Count");
                break;
            case EDIT_WEIGHT:
                CalcDialog.this.setTitle("Edit Weight");
                break;
        }

        setCancelable(true);
        initCalcDialog(etaType);
    }

    /**
     * Every key is routed here; each digit is appended and the preview is recalculated, so the
     * preview always matches the typed text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calc_btn1:
                calcView.append("1");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn2:
                calcView.append("2");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn3:
                calcView.append("3");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn4:
                calcView.append("4");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn5:
                calcView.append("5");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn6:
                calcView.append("6");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn7:
                calcView.append("7");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn8:
                calcView.append("8");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn9:
                calcView.append("9");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn_clear:
                // Cleared text is read as 0 by both calculations.
                calcView.setText("");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn0:
                calcView.append("0");
                calcNewValue(etaType);
                break;
            case R.id.calc_btn_del:
                delete();
                break;
            case R.id.calc_btn_cancel:
                CalcDialog.this.dismiss();
                break;
            case R.id.calc_btn_save:
                // Save posts and then dismisses whether or not the posts could be sent; with no
                // network, only the alert is shown.
                saveEdits(etaType);
                CalcDialog.this.dismiss();
                break;
        }
    }

    private void initCalcDialog(int etaType)
    {
        currentETA = (TextView) findViewById(R.id.calc_current);
        newETA = (TextView) findViewById(R.id.calc_new);
        calcView = (TextView) findViewById(R.id.calc_numbers);
        btn0 = (Button) findViewById(R.id.calc_btn0);
        btn1 = (Button) findViewById(R.id.calc_btn1);
        btn2 = (Button) findViewById(R.id.calc_btn2);
        btn3 = (Button) findViewById(R.id.calc_btn3);
        btn4 = (Button) findViewById(R.id.calc_btn4);
        btn5 = (Button) findViewById(R.id.calc_btn5);
        btn6 = (Button) findViewById(R.id.calc_btn6);
        btn7 = (Button) findViewById(R.id.calc_btn7);
        btn8 = (Button) findViewById(R.id.calc_btn8);
        btn9 = (Button) findViewById(R.id.calc_btn9);
        btn_clear = (Button) findViewById(R.id.calc_btn_clear);
        btn_delete = (Button) findViewById(R.id.calc_btn_del);
        btn_cancel = (Button) findViewById(R.id.calc_btn_cancel);
        btn_save = (Button) findViewById(R.id.calc_btn_save);

        calcView.setText("");
        // The preview starts at the current time, which equals zero minutes typed.
        String cdt = tf.format(new Date());

        switch (etaType)
        {
            case PICKUP_ETA:
                if (peta == null)
                {
                    currentETA.setText("Default: ");
                    newETA.setText("New ETA: " + cdt);
                } else
                {
                    currentETA.setText("Current: " + tf.format(peta));
                    newETA.setText("New ETA: " + cdt);
                }
                break;
            case DELIVER_ETA:
                if (deta == null)
                {
                    currentETA.setText("ETA not yet set");
                    newETA.setText("New ETA: " + cdt);
                }else{
                    currentETA.setText("Current: " + tf.format(deta));
                    newETA.setText("New ETA: " + cdt);
                }
                break;
            case EDIT_PIECES:
                if(_pieces.equalsIgnoreCase(""))
                {
                    currentETA.setText("Piece count not set");
                    newETA.setText("New count: "+ 0);
                }else{
                    currentETA.setText("Pieces: "+ _pieces);
                    newETA.setText("New count: "+ 0);
                }
                break;
            case EDIT_WEIGHT:
                if(_lbs.equalsIgnoreCase(""))
                {
                    currentETA.setText("Weight not set");
                    newETA.setText("New weight: "+ 0);
                }else{
                    currentETA.setText("Weight: "+ _lbs);
                    newETA.setText("New weight: "+ 0);
                }
                break;
        }

        // With several orders only the first one's values were read, so the current label is
        // replaced rather than showing one order's value for all of them.
        if(editList.size() > 1)
        {
            currentETA.setText("Multiple Orders");
        }

        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    /**
     * Sends a preview refresh to the ETA or the count calculation; the parameter takes the edit
     * type.
     */
    private void calcNewValue(int etaDialog)
    {
        switch (etaDialog)
        {
            case PICKUP_ETA:
                calcNewETA();
                break;
            case DELIVER_ETA:
                calcNewETA();
                break;
            case EDIT_PIECES:
                calcNewPieceWeight();
                break;
            case EDIT_WEIGHT:
                calcNewPieceWeight();
                break;
        }
    }

    /**
     * Reads the typed text as minutes (empty counts as 0) and adds them to the current clock;
     * Calendar.add carries over into hours and days. Example: at 10:50 with 25 typed, the preview
     * reads 11:15 and the return value holds the same moment in MM/dd/yy HH:mm form for posting.
     * Only keypad digits reach parseInt, but more digits than an int can hold make it throw
     * NumberFormatException.
     */
    private String calcNewETA()
    {
        String value = calcView.getText().toString();
        if (value.equalsIgnoreCase(""))
        { value = "0"; }
        int minToAdd = Integer.parseInt(value);

        Calendar now = Calendar.getInstance(); // get the current date
        now.add(Calendar.MINUTE, minToAdd); // add x minutes

        newETA.setText("New ETA: " + tf.format(now.getTime()));

        return sdf.format(now.getTime());
    }

    /**
     * Reads the typed text as a whole number (empty counts as 0), shows it as the preview and
     * returns it; no upper limit is applied.
     */
    private int calcNewPieceWeight()
    {
        String value = calcView.getText().toString();
        if (value.equalsIgnoreCase(""))
        { value = "0"; }
        int total = Integer.parseInt(value);

        newETA.setText("New value: " + total);
        return total;
    }

    /**
     * Backspace: drops the last digit and refreshes the preview; on empty text it does nothing.
     */
    private void delete()
    {
        String s = calcView.getText().toString();
        if (s.length() != 0)
        {
            String edited = s.substring(0, s.length() - 1);
            calcView.setText(edited);
            calcNewValue(etaType);
        }
    }

    /**
     * Both values are computed whatever the edit type, so the preview label ends up holding the
     * count text. The ETA is taken from the clock at Save time, so it can be later than the
     * preview seen while typing. Every order in editList gets the same value and its own request.
     */
    private void saveEdits(int etaType)
    {
        String editedETA = calcNewETA();
        String editedCount = String.valueOf(calcNewPieceWeight());
        switch (etaType)
        {
            case PICKUP_ETA:
                for(Order order : editList)
                {
                    setPickETA(order.getOrderid(), editedETA);
                }
                break;
            case DELIVER_ETA:
                for(Order order : editList)
                {
                    setDropETA(order.getOrderid(), editedETA);
                }
                break;
            case EDIT_PIECES:
                for(Order order : editList)
                {
                    setPieceCount(order.getOrderid(), editedCount);
                }
                break;
            case EDIT_WEIGHT:
                for(Order order : editList)
                {
                    setWeight(order.getOrderid(), editedCount);
                }
                break;
        }
    }

    private void setPickETA(String orderid, String etaDate)
    {
        // Connectivity is checked once per order, so with no network the alert is shown once for
        // each order in the list.
        if(isNetworkAvailable())
        {
            po = new PostOrder(context, currentDriverNum);
            // The arguments follow the order all four setters share: action, order id, ETA, piece
            // count, weight, with unused slots null; po keeps only the most recent task.
            po.execute("picketa", orderid, etaDate, null, null);
        }else{
            alertDialog.setMessage("No active internet connection. Try again when it is available.");
            alertDialog.show();
        }
    }

    private void setDropETA(String orderid, String etaDate)
    {
        if(isNetworkAvailable())
        {
            po = new PostOrder(context, currentDriverNum);
            po.execute("delivereta", orderid, etaDate, null, null);
        }else{
            alertDialog.setMessage("No active internet connection. Try again when it is available.");
            alertDialog.show();
        }
    }

    private void setPieceCount(String orderid, String pieceCount)
    {
        if(isNetworkAvailable())
        {
            po = new PostOrder(context, currentDriverNum);
            // The piece count goes in the fourth slot; the ETA and weight slots are null.
            po.execute("editpieces", orderid, null, pieceCount, null);
        }else{
            alertDialog.setMessage("No active internet connection. Try again when it is available.");
            alertDialog.show();
        }
    }

    private void setWeight(String orderid, String weight)
    {
        if(isNetworkAvailable())
        {
            po = new PostOrder(context, currentDriverNum);
            // The weight goes in the fifth slot; the ETA and piece count slots are null.
            po.execute("editweight", orderid, null, null, weight);
        }else{
            alertDialog.setMessage("No active internet connection. Try again when it is available.");
            alertDialog.show();
        }
    }

    private boolean isNetworkAvailable()
    {
        // True only when an active network exists and reports itself connected; a network that is
        // still connecting counts as unavailable.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // networkInfo is null when no network is available
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        return false;
    }
}

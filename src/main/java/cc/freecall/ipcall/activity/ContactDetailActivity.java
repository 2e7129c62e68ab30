/*
 * Shows one contact's name, photo and phone numbers, and lets the user dial a number or recommend
 * the contact to others. The contact id, name and numbers arrive as intent extras from the contact
 * list; the numbers array drives both the list adapter and the height of the list. Tapping either
 * half of a number row starts a call through CallScreenActivity and logs an analytics event. The
 * recommend button sends one number directly, or for several numbers opens a checkbox dialog whose
 * choices are joined with semicolons before RecommendActivity is started.
 */
package cc.freecall.ipcall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.contact.PhotoColumn;
import cc.freecall.ipcall.util.BaseDialog;
import cc.freecall.ipcall.util.BaseDialogUtils;
import cc.freecall.ipcall.util.PixelUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 联系人详情
 */
public class ContactDetailActivity extends StatisticsActivity {
  private String mName = null;
  private String mNumbers[] = null;
  private ListView mListView = null;
  private TextView mNameTextView = null;
  private ImageView mPhotoImageView = null;
  private Button recommendButton = null;
  private Button backButton = null;

  private long mCid;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.contact_detail_activity);
    mNameTextView = (TextView) findViewById(R.id.contact_detail_name_textView);
    mPhotoImageView = (ImageView) findViewById(R.id.contact_detail_photo);
    mListView = (ListView) findViewById(R.id.contact_detail_numbers_listView);
    backButton = (Button) findViewById(R.id.contact_detail_back);
    backButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();

      }
    });

    recommendButton = (Button) findViewById(R.id.contact_detail_recommend_button);
    recommendButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        showSelectNumber();
      }
    });
    Intent intent = getIntent();
    // A missing id extra yields 0, which is then used for the photo lookup, calls and
    // recommendations.
    mCid = intent.getLongExtra("id", 0);
    mName = intent.getStringExtra("name");
    // The numbers extra must be present: its length is read below and by the adapter, so a null
    // array throws.
    mNumbers = intent.getStringArrayExtra("numbers");
    mNameTextView.setText(mName);
    DetailAdapter adapter = new DetailAdapter(this);
    mListView.setAdapter(adapter);
    // The list is given a fixed height of one item height plus one pixel per number, e.g. 3
    // numbers at 60 px give 183 px, so every row is laid out without the list scrolling inside the
    // page.
    int height = (int) getResources().getDimension(R.dimen.contact_detail_item_height);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            (height + 1) * mNumbers.length);
    // Margins here are raw pixels, not density-independent units.
    layoutParams.setMargins(20, 20, 20, 20);
    mListView.setLayoutParams(layoutParams);

    initPhoto();
  }

  void call(String name, String number, long cid) {
    CallScreenActivity.start(this, name, number, cid);
    MobclickAgent.onEvent(this, "ch011");
  }

  private ArrayList<String> selectNumberList;

  private void showSelectNumber() {
    // Cleared on every press so choices from an earlier dialog never carry over.
    selectNumberList = new ArrayList<String>();
    if (mNumbers == null || mNumbers.length == 0)
      return;

    // With a single number there is nothing to choose, so it is recommended at once without a
    // dialog.
    if (mNumbers.length == 1) {
      String number = mNumbers[0];
      recommend(mName, number, mCid);
    } else {
      new BaseDialogUtils(this)
          .setTitle(getString(R.string.choose_number))
          .setYesListener(new BaseDialog.YesListener() {
            @Override
            public void doYes() {
              // Checked numbers are joined in the order they were checked, e.g. checking 123 then
              // 456 gives "123;456"; with nothing checked no recommendation is started.
              String numbers = "";
              for (int i = 0; i < selectNumberList.size(); i++) {
                numbers += selectNumberList.get(i);
                if (i + 1 < selectNumberList.size()) {
                  numbers += ";";
                }
              }
              if(selectNumberList.size()>0)
              recommend(mName, numbers, mCid);
            }

          }).setTextViewAndChekBoxItem(mNumbers, new BaseDialogUtils.onItemCheckedCHangeListener() {

            @Override
            public void onItemCheckedChange(String number, boolean isChecked) {
              if (isChecked) {
                selectNumberList.add(number);
              } else {
                // Removes the first equal string, so if the same number appears twice only one
                // copy is dropped per uncheck.
                selectNumberList.remove(number);
              }
            }
          });
    }

  }

  void recommend(String name, String number, long cid) {
    RecommendActivity.start(this, name, number, cid);
  }

  /**
   * Rows come straight from mNumbers by position; getItem and getItemId return placeholders.
   */
  class DetailAdapter extends BaseAdapter {

    final LayoutInflater inflater;

    public DetailAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return mNumbers.length;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.contact_detail_item, null);
        holder = new ViewHolder();
        holder.leftLayout =
            (LinearLayout) convertView.findViewById(R.id.contact_detail_number_layout_left);
        holder.rightLayout =
            (LinearLayout) convertView.findViewById(R.id.contact_detail_number_layout_right);
        holder.call = (TextView) convertView.findViewById(R.id.contact_detail_item_call);
        // The label's existing text gets the 1-based row number appended, so row 0 shows its label
        // followed by 1. This happens only when a row is inflated.
        holder.call.setText(holder.call.getText().toString() + (position + 1));
        holder.number = (TextView) convertView.findViewById(R.id.contact_detail_item_number);

        holder.message = (ImageView) convertView.findViewById(R.id.contact_detail_item_message);
        holder.message.setClickable(false);
        // Both halves of the row dial the same number, using the position captured when this row
        // was inflated.
        holder.rightLayout.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            call(mName, mNumbers[position], mCid);
          }

        });

        holder.leftLayout.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            call(mName, mNumbers[position], mCid);
          }

        });

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // The number text is refreshed on every call, including for reused rows.
      holder.number.setText(mNumbers[position]);

      return convertView;
    }

    class ViewHolder {
      TextView number;
      TextView call;
      LinearLayout leftLayout;
      LinearLayout rightLayout;
      ImageView message;

    }
  }

  private void initPhoto() {
    PhotoColumn mPhoto = PhotoColumn.create(this);
    // Without a stored photo the bundled default contact image is used, so a bitmap is always
    // available for rounding.
    Bitmap contactPhoto = mPhoto.query(mCid);
    if (contactPhoto == null) {
      contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.contact_item_default);
    }
    // Rounded with a corner radius of 10, larger than the 7 used for list thumbnails.
    BitmapDrawable bitDrawable =
        new BitmapDrawable(PixelUtil.getRoundedCornerBitmap(
            ContactDetailActivity.this, contactPhoto, 10));
    mPhotoImageView.setImageDrawable(bitDrawable);
  }

}

/*
 * Shows one page of the online high-score table for the normal or the timed mode, in two columns
 * of up to five entries each. getGlobalScores shows a progress dialog and starts a thread that
 * runs getScores. getScores builds the request URL from mMode and mPage, parses the XML reply with
 * getScoreHandler, and stores two list adapters plus mHasNext. The thread then posts an OK or
 * error message to myViewUpdateHandler, which attaches the adapters or hides the navigation
 * buttons, then dismisses the dialog. The back button, the Back key and cancelling the dialog each
 * return RESULT_OK carrying the LocalCanSummit flag.
 */
package com.valsafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GlobalScores extends Activity {
	// Final Values
	private final String URL_GET_SCORES_NORMAL = "http://scores.example/getScoresCTSNormal.ashx?";
	private final String URL_GET_SCORES_TIMED = "http://scores.example/getScoresCTSTimed.ashx?";
	/**
	 * Message codes sent from the loader thread to myViewUpdateHandler; getScores returning 0 maps
	 * to OK and anything else to ERROR.
	 */
	private static final int UPDATE_GET_SCORES_OK = 1;
	private static final int UPDATE_GET_SCORES_ERROR = 2;

	// Attributes
	private GlobalScoreAdapter mGlobalScoreAdapterLeft;
	private GlobalScoreAdapter mGlobalScoreAdapterRight;
	/**
	 * Progress dialog for the load in flight; replaced on each getGlobalScores call and dismissed
	 * by the handler or in onDestroy.
	 */
	private ProgressDialog mDialog;
	private int mMode;
	/**
	 * One-based page number sent to the server; page 1 disables the Top and Previous buttons.
	 */
	private int mPage;
	/**
	 * Set by getScores from the MoreRecords element and read by updateButton to enable Next.
	 */
	private boolean mHasNext;
	private boolean mFromSummit;
	/**
	 * Passed back unchanged to the caller in the result intent; true unless the caller supplied
	 * its own value.
	 */
	private boolean mLocalCanSummit;

	/**
	 * Cancelling the progress dialog leaves the screen the same way the back button does, so the
	 * caller still gets its LocalCanSummit value.
	 */
	private DialogInterface.OnCancelListener mProgDiaCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			// and return to the summit
			Intent returnIntent = new Intent();
			returnIntent.putExtra("LocalCanSummit", mLocalCanSummit);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.global_scores);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// Use the custom typeface for the texts and buttons
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/agency_fb_bold.ttf");
		TextView textView;
		Button button;
		textView = (TextView) findViewById(R.id.t_local_score);
		textView.setTypeface(tf);
		textView = (TextView) findViewById(R.id.t_game_mode);
		textView.setTypeface(tf);
		button = (Button) findViewById(R.id.b_top);
		button.setTypeface(tf);
		button = (Button) findViewById(R.id.b_previous);
		button.setTypeface(tf);
		button = (Button) findViewById(R.id.b_next);
		button.setTypeface(tf);
		button = (Button) findViewById(R.id.b_modus);
		button.setTypeface(tf);
		button = (Button) findViewById(R.id.b_back);
		button.setTypeface(tf);

		// Get parameters
		mMode = getIntent().getExtras().getInt("mode");
		mFromSummit = getIntent().getExtras().getBoolean("fromSummit");
		mPage = getIntent().getExtras().getInt("page");
		// Next stays disabled until a loaded page reports more records.
		mHasNext = false;
		updateButton();

		mLocalCanSummit = true;
		// The caller's LocalCanSummit value is read only when fromSummit is set; otherwise it
		// stays true.
		if (mFromSummit) {
			mLocalCanSummit = getIntent().getExtras().getBoolean(
					"LocalCanSummit");
		}

		// GetScores
		getGlobalScores();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismiss dialog
		if (null != mDialog) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Top and Previous depend only on mPage being 1, and Next only on mHasNext, so this must run
	 * after mHasNext is refreshed.
	 */
	private void updateButton() {
		// Update enabled state and text colour for top and previous buttons
		Button topButton = (Button) findViewById(R.id.b_top);
		Button previousButton = (Button) findViewById(R.id.b_previous);
		if (mPage == 1) {
			topButton.setEnabled(false);
			topButton.setTextColor(getResources().getColor(R.color.disabled));
			previousButton.setEnabled(false);
			previousButton.setTextColor(getResources().getColor(
					R.color.disabled));
		} else {
			topButton.setEnabled(true);
			topButton.setTextColor(getResources().getColor(R.color.enabled));
			previousButton.setEnabled(true);
			previousButton.setTextColor(getResources().getColor(R.color.enabled));
		}

		// Update enabled state and text colour for next button
		Button nextButton = (Button) findViewById(R.id.b_next);
		if (mHasNext) {
			nextButton.setEnabled(true);
			nextButton.setTextColor(getResources().getColor(R.color.enabled));
		} else {
			nextButton.setEnabled(false);
			nextButton.setTextColor(getResources().getColor(R.color.disabled));
		}
	}

	// needs to be done in an own thread
	void getGlobalScores() {
		// Dismissing the earlier dialog first keeps repeated page loads from stacking dialogs.
		if (null != mDialog) {
			mDialog.dismiss();
		}
		// progress dialog
		mDialog = ProgressDialog.show(this, "",
				getString(R.string.Please_Wait), true, true,
				mProgDiaCancelListener);

		// getScores does network I/O, so it runs here instead of on the UI thread; views are only
		// touched later in myViewUpdateHandler.
		Thread thread = new Thread() {
			public void run() {
				// do it - and report error yes or no when exit
				int ret;
				ret = getScores();

				// create message and return
				Message message = new Message();
				if (0 == ret) {
					message.what = UPDATE_GET_SCORES_OK;
				} else {
					message.what = UPDATE_GET_SCORES_ERROR;
				}

				// and send it!
				myViewUpdateHandler.sendMessage(message);
			}
		};
		thread.start();
	}

	// here messags from the threads will be updated
	Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Attaches the freshly built adapters to the two list views, then refreshes the
			// buttons for the new mPage and mHasNext.
			case UPDATE_GET_SCORES_OK:
				TextView textView;
				textView = (TextView) findViewById(R.id.t_game_mode);
				// Only the normal and timed modes have a label. Any other value leaves the text unchanged.
				if (mMode == NewGame.MODE_NORMAL) {
					textView.setText("Normal Mode");
				} else if (mMode == NewGame.MODE_TIMED) {
					textView.setText("Timed Mode");
				}

				ListView listViewLeft = (ListView) findViewById(R.id.lv_left);
				listViewLeft.setAdapter(mGlobalScoreAdapterLeft);
				ListView listViewRight = (ListView) findViewById(R.id.lv_right);
				listViewRight.setAdapter(mGlobalScoreAdapterRight);

				updateButton();

				mDialog.dismiss();

				break;
			// On failure the navigation and mode buttons are hidden, leaving only Back; the list
			// views keep whatever they showed before.
			case UPDATE_GET_SCORES_ERROR:
				Toast toast = Toast.makeText(GlobalScores.this,
						getString(R.string.ConnectionError), Toast.LENGTH_SHORT);
				toast.show();

				Button topButton = (Button) findViewById(R.id.b_top);
				topButton.setVisibility(View.GONE);
				Button previousButton = (Button) findViewById(R.id.b_previous);
				previousButton.setVisibility(View.GONE);
				Button nextButton = (Button) findViewById(R.id.b_next);
				nextButton.setVisibility(View.GONE);
				Button modusButton = (Button) findViewById(R.id.b_modus);
				modusButton.setVisibility(View.GONE);
				
				mDialog.dismiss();

				break;
			}
		}
	};

	/**
	 * Routes button clicks by view id; Top, Previous and Next change mPage and reload, and
	 * updateButton later disables Top and Previous again on page 1.
	 */
	public void myClickHandler(View view) {
		switch (view.getId()) {
		case R.id.b_back:
			// and return to the summit
			Intent returnIntent = new Intent();
			returnIntent.putExtra("LocalCanSummit", mLocalCanSummit);
			setResult(RESULT_OK, returnIntent);
			finish();

			break;
		case R.id.b_top:
			mPage = 1;
			getGlobalScores();
			break;
		case R.id.b_previous:
			mPage--;
			getGlobalScores();
			break;
		case R.id.b_next:
			mPage++;
			getGlobalScores();
			break;
		// Offers a choice between the two modes; the chosen list position decides mMode.
		case R.id.b_modus:

			final CharSequence[] items = {
					getResources().getString(R.string.normalgame),
					getResources().getString(R.string.timedgame) };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.choose);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						// List position 0 selects the normal mode and position 1 the timed one.
						// Each choice restarts at page 1.
						mMode = NewGame.MODE_NORMAL;
						mPage = 1;
						getGlobalScores();
						break;
					case 1:
						mMode = NewGame.MODE_TIMED;
						mPage = 1;
						getGlobalScores();
						break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
	}

	// try to get the current scores
	int getScores() {
		// Normal mode, page 3 gives ".../getScoresCTSNormal.ashx?Page=3&RecsPerPage=10". Any other
		// mode leaves the string empty, new URL then throws, and the call returns -1.
		String tempURL = "";
		if (mMode == NewGame.MODE_NORMAL) {
			tempURL = URL_GET_SCORES_NORMAL + "Page=" + mPage
					+ "&RecsPerPage=10";
		} else if (mMode == NewGame.MODE_TIMED) {
			tempURL = URL_GET_SCORES_TIMED + "Page=" + mPage
					+ "&RecsPerPage=10";
		}

		// Get the data
		try {
			URL url = new URL(tempURL);

			SAXParserFactory mySAXParserFactory = SAXParserFactory
					.newInstance();
			// Namespace awareness makes the reader fill localName, which getScoreHandler matches
			// element names against.
			mySAXParserFactory.setNamespaceAware(true);
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			// never resolve external entities from the downloaded document
			myXMLReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			getScoreHandler myXMLHandler = new getScoreHandler();
			myXMLReader.setContentHandler(myXMLHandler);

			// The finally block closes the stream even when parse throws.
			InputStream in = url.openStream();
			try {
				myXMLReader.parse(new InputSource(in));
			} finally {
				in.close();
			}

			mHasNext = myXMLHandler.hasMoreRecords();

			ArrayList<ScoreRecordGlobal> tempScoreRecord = new ArrayList<ScoreRecordGlobal>();
			// The record count is the number of pos values; name and score are read at the same
			// index. For example, 7 records fill the left column with indices 0 to 4 and the right
			// with 5 and 6.
			for (int i = 0; i < myXMLHandler.getTotal(); i++) {
				tempScoreRecord.add(new ScoreRecordGlobal(myXMLHandler.getPos(i), myXMLHandler.getName(i), myXMLHandler.getScore(i)));
			}
			
			ArrayList<ScoreRecordGlobal> tempLeftScoreRecord = new ArrayList<ScoreRecordGlobal>();
			// At most the first five records go to the left column and the next five to the right;
			// any beyond ten are not shown.
			for (int i = 0; (i < 5) && (i < tempScoreRecord.size()); i++) {
				tempLeftScoreRecord.add(tempScoreRecord.get(i));
			}
			
			ArrayList<ScoreRecordGlobal> tempRightScoreRecord = new ArrayList<ScoreRecordGlobal>();
			for (int i = 5; (i < 10) && (i < tempScoreRecord.size()); i++) {
				tempRightScoreRecord.add(tempScoreRecord.get(i));
			}
			
			mGlobalScoreAdapterLeft = new GlobalScoreAdapter(this, R.layout.score_row, tempLeftScoreRecord);
			mGlobalScoreAdapterRight = new GlobalScoreAdapter(this, R.layout.score_row, tempRightScoreRecord);

		} catch (IOException e) {
			return -1;
		} catch (ParserConfigurationException e) {
			return -1;
		} catch (SAXException e) {
			return -1;
		}

		return 0;
	}

	/**
	 * Tags the element whose text is being read; SCORE_INT stands for the lowercase score element,
	 * distinct from the Score record element.
	 */
	private enum ELEMENTS_GET_SCORE {
		SCORES, SCORE, POS, NAME, SCORE_INT, MORE_RECORDS
	}

	/**
	 * Remembers the most recently opened element until it closes, so text is routed by that
	 * element name.
	 */
	public class getScoreHandler extends DefaultHandler {
		/**
		 * The element currently open, or null between elements, when text is ignored.
		 */
		private ELEMENTS_GET_SCORE mElemets;
		private LinkedList<Integer> mPos;
		private LinkedList<String> mName;
		private LinkedList<Integer> mScores;
		private boolean mHasMoreRecord;

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Names are compared case-sensitively, which is what separates Score from score.
			// Unlisted elements leave the previous value in place.
			if (localName.equals("Scores")) {
				mElemets = ELEMENTS_GET_SCORE.SCORES;
			} else if (localName.equals("Score")) {
				mElemets = ELEMENTS_GET_SCORE.SCORE;
			} else if (localName.equals("pos")) {
				mElemets = ELEMENTS_GET_SCORE.POS;
			} else if (localName.equals("name")) {
				mElemets = ELEMENTS_GET_SCORE.NAME;
				// An empty entry is added up front so a name element with no text still counts as
				// one name. characters() adds each piece of its text to the last entry.
				mName.add("");
			} else if (localName.equals("score")) {
				mElemets = ELEMENTS_GET_SCORE.SCORE_INT;
			} else if (localName.equals("MoreRecords")) {
				mElemets = ELEMENTS_GET_SCORE.MORE_RECORDS;
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Text after a closing tag, such as indentation, belongs to no element.
			mElemets = null;
		}

		@Override
		public void characters(char ch[], int start, int length)
				throws SAXException {
			if (mElemets == ELEMENTS_GET_SCORE.POS) {
				// Each text callback inside pos or score appends one integer parsed from that
				// text.
				mPos.add(Integer.parseInt(new String(ch, start, length)));
			} else if (mElemets == ELEMENTS_GET_SCORE.NAME) {
				mName.set(mName.size() - 1, mName.getLast() + new String(ch, start, length));
			} else if (mElemets == ELEMENTS_GET_SCORE.SCORE_INT) {
				mScores.add(Integer.parseInt(new String(ch, start, length)));
			} else if (mElemets == ELEMENTS_GET_SCORE.MORE_RECORDS) {
				// A MoreRecords value above zero means another page exists.
				mHasMoreRecord = (Integer.parseInt(new String(ch, start, length)) > 0);
			}
		}

		@Override
		public void startDocument() throws SAXException {
			// The lists are created when parsing begins, so the getters are only usable after
			// parse has started.
			mPos = new LinkedList<Integer>();
			mName = new LinkedList<String>();
			mScores = new LinkedList<Integer>();
		}

		@Override
		public void endDocument() throws SAXException {
			// Nothing to do
			super.endDocument();
		}

		Integer getPos(int i) {
			return mPos.get(i);
		}

		/**
		 * Falls back to a single space when no name exists at index i, so a record with fewer
		 * names than positions still gets a name.
		 */
		String getName(int i) {
			String tempString;

			tempString = " ";
			try {
				tempString = mName.get(i);
			} catch (Exception e) {
			}

			return tempString;
		}

		Integer getScore(int i) {
			return mScores.get(i);
		}

		/**
		 * Counts pos values only; getScores uses it as the number of records.
		 */
		int getTotal() {
			return mPos.size();
		}

		boolean hasMoreRecords() {
			return mHasMoreRecord;
		}

	}

	/** Handle the Back key to return to the summit */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// and return to the summit
			Intent returnIntent = new Intent();
			returnIntent.putExtra("LocalCanSummit", mLocalCanSummit);
			setResult(RESULT_OK, returnIntent);
			finish();

			return true;
		}
		return false;
	}
}

package vn.soldenex.gamehawk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.facebook.Session;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.soldenex.gamehawk.MainActivity;
import vn.soldenex.gamehawk.ProfileFragment;
import vn.soldenex.gamehawk.R;
import vn.soldenex.gamehawk.ViewProfileFragment;
import vn.soldenex.gamehawk.model.ErrorMessage;
import vn.soldenex.gamehawk.model.User;

/**
 * Static helpers shared by the screens: keyboard, images, dialogs, error display, contacts and
 * the Facebook session.
 */
public class Util {

	/**
	 * Crops an image to a centred circle, as avatars and icons are shown.
	 */
	private static final Transformation CIRCLE_TRANSFORM = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());
			Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
					(source.getHeight() - size) / 2, size, size);
			if (squared != source)
				source.recycle();
			Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
			squared.recycle();
			return circle;
		}

		@Override
		public String key() {
			return "circle";
		}
	};

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null)
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftKeyboard(Fragment fragment) {
		hideSoftKeyboard(fragment.getActivity());
	}

	/**
	 * Loads url into imageView cropped to a circle. A null url shows only the placeholder.
	 */
	public static void setImagePicasso(Context context, String url, ImageView imageView) {
		Picasso.with(context).load(url).placeholder(R.drawable.ic_default_circle)
				.transform(CIRCLE_TRANSFORM).into(imageView);
	}

	public static void setImagePicassoWithoutTransform(Context context, String url, ImageView imageView) {
		Picasso.with(context).load(url).into(imageView);
	}

	/**
	 * Shows a local image file, scaled down to the view's size.
	 */
	public static void setImageFromFile(File file, ImageView imageView) {
		Picasso.with(imageView.getContext()).load(file).fit().centerInside().into(imageView);
	}

	/**
	 * A network failure shows the "cannot connect" message; any other error shows the message
	 * from the server's ErrorMessage body.
	 */
	public static void handleNetworkError(Context context, RetrofitError error) {
		if (error.isNetworkError()) {
			showSimpleDialog(context, R.string.cannot_connect_error);
			return;
		}
		try {
			ErrorMessage errorMessage = new Gson().fromJson(getBodyString(error.getResponse()), ErrorMessage.class);
			showSimpleDialog(context, errorMessage.getMessage());
		} catch (Exception e) {
			Logger.error(String.valueOf(error.getMessage()));
		}
	}

	public static void showSimpleDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showSimpleDialog(Context context, int resId) {
		showSimpleDialog(context, context.getString(resId));
	}

	public static String getBodyString(Response response) throws IOException {
		Scanner scanner = new Scanner(response.getBody().in(), "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/**
	 * Opens the user's profile: the own profile screen for the signed-in user, otherwise theirs.
	 */
	public static View.OnClickListener getProfileListener(final MainActivity activity, final User user) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user.getId().equals(Preference.getUserId()))
					activity.changeFragment(new ProfileFragment(), true);
				else
					activity.changeFragment(new ViewProfileFragment(user), true);
			}
		};
	}

	/**
	 * The phone's contacts that have a number, by name, as users with full name and phone number.
	 */
	public static ArrayList<User> getContacts(Context context) {
		ArrayList<User> users = new ArrayList<User>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		if (cursor != null) {
			while (cursor.moveToNext() && users.size() < Constant.LIMIT_PHONE_NUMBER_FRIENDS)
				users.add(new User(cursor.getString(1), null, null, cursor.getString(0)));
			cursor.close();
		}
		return users;
	}

	/**
	 * The active Facebook session; if it is not opened, it is reopened without the login UI.
	 */
	public static Session getFacebookSession(Context context) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened())
			session = Session.openActiveSession((Activity) context, false, null);
		return session;
	}
}

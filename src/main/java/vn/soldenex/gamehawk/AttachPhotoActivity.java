/*
 * Offers two ways to get an image, taking a camera photo or picking one through a gallery intent,
 * and returns the file path to the caller as INTENT_EXTRA_IMAGE_PATH with RESULT_OK. The camera
 * path writes to a fixed file whose Uri is passed as EXTRA_OUTPUT and returns that file's path;
 * the gallery path returns the "single_path" extra from the picker. Tapping outside or Cancel
 * finishes without setting a result.
 */
package vn.soldenex.gamehawk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.Util;

public class AttachPhotoActivity extends Activity {
    private Button takePictureButton, fromGalleryButton, cancelButton;
    private View topOuterView;
    /**
     * Set by startTakePicture; null on return from the camera means no capture was started by this
     * instance, which is reported as an error.
     */
    private File capturedImageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        setContentView(R.layout.attach_photo_activity);

        takePictureButton = (Button) findViewById(R.id.take_picture_button);
        fromGalleryButton = (Button) findViewById(R.id.from_gallery_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        topOuterView = findViewById(R.id.top_outer_view);

        topOuterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTakePicture();
            }
        });

        fromGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectFromGallery();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startTakePicture() {
        // The same fixed file name is used every time, so each new capture overwrites the previous
        // one.
        String tmpImageLocation = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/gamehawk_temp_image.jpg";
        capturedImageFile = new File(tmpImageLocation);
        // createNewFile just returns false if the file already exists; an IOException is only
        // logged and the camera is launched anyway.
        try {
            capturedImageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri outputFileUri = Uri.fromFile(capturedImageFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(takePictureIntent, Constant.ACTIVITY_RESULT_TAKE_PICTURE);
    }

    private void startSelectFromGallery() {
        // Relies on an external picker that handles this action and returns the chosen path in the
        // "single_path" extra.
        Intent galleryIntent = new Intent("luminous.ACTION_PICK");
        startActivityForResult(galleryIntent, Constant.ACTIVITY_RESULT_FROM_PHONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK for either request is ignored, leaving this screen open
        // so the user can try again or cancel.
        if (requestCode == Constant.ACTIVITY_RESULT_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            if (capturedImageFile == null) {
                Util.showSimpleDialog(this, R.string.error_taking_photo);
            } else {
                setImagePathAndFinish(capturedImageFile.getPath());
            }
        } else if (requestCode == Constant.ACTIVITY_RESULT_FROM_PHONE && resultCode == Activity.RESULT_OK) {
            setImagePathAndFinish(data.getStringExtra("single_path"));
        }
    }

    /**
     * Hands the path back through RESULT_OK and closes, so the caller receives exactly one path
     * per successful pick.
     */
    private void setImagePathAndFinish(String filePath) {
        Intent intent = new Intent();
        intent.putExtra(Constant.INTENT_EXTRA_IMAGE_PATH, filePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

/*
 * Records a saved photo or video: its file name, its thumbnail's file name, its type and the spot
 * id it belongs to. createMediaBeanFromTempMedia builds a bean from a TempMedia by copying the
 * names and spot id and picking the type from the TempMedia subclass. deleteFile and
 * deleteThumbnailFile remove the files from the app's external pictures or movies directory and
 * report whether the delete succeeded.
 */
package com.fenravio.ebikeapp3.db.bean;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenravio.ebikeapp3.module.BrowsePictureTempMedia;
import com.fenravio.ebikeapp3.module.TempMedia;
import com.fenravio.ebikeapp3.module.VideoTempMedia;

import java.io.File;

public class MediaBean extends Bean
{
    private static final String TAG = "MediaBean";
    private TYPE type = TYPE.PHOTO;
    private String thumbnailFileName = "null";
    private String fileName = "null";
    private long spotId;

    public enum TYPE
    {
        PHOTO, VIDEO
    };

    /**
     * Calls getName on the saved thumbnail file, so tempMedia must return a non-null file. A
     * VideoTempMedia becomes VIDEO and a BrowsePictureTempMedia becomes PHOTO. Any other subclass
     * keeps the field default, PHOTO.
     */
    public static MediaBean createMediaBeanFromTempMedia(TempMedia tempMedia)
    {
        MediaBean bean = new MediaBean();
        bean.setFileName(tempMedia.getMediaFileName());
        File file = tempMedia.getSavedThumbnailFile();
        Log.d(TAG, "thumbnailFile = " + file);
        String thumbnailFileName = file.getName();
        bean.setThumbnailFileName(thumbnailFileName);
        if (tempMedia instanceof VideoTempMedia)
        {
            bean.setType(TYPE.VIDEO);
        }
        else if (tempMedia instanceof BrowsePictureTempMedia)
        {
            bean.setType(TYPE.PHOTO);
        }
        bean.setSpotId(tempMedia.getSpotId());
        return bean;
    }

    /**
     * Resolves the name against the app's external directory for the type: pictures for PHOTO,
     * movies for VIDEO. It returns File.delete's result, so false means either no name was set or
     * the file could not be deleted, for example because it does not exist.
     */
    public boolean deleteFile(Context context)
    {
        if (fileName != null)
        {
            File file = null;
            switch (type)
            {
                case PHOTO:
                    file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
                    break;
                case VIDEO:
                    file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), fileName);
                    break;
                default:
                    return false;
            }
            return file.delete();
        }
        return false;
    }

    /**
     * Thumbnails are looked up only in the pictures directory, whatever the media type, so a
     * video's thumbnail is removed from there too.
     */
    public boolean deleteThumbnailFile(Context context)
    {
        if (thumbnailFileName != null)
        {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), thumbnailFileName);
            return file.delete();
        }
        return false;
    }

    public String getFileName()
    {
        return fileName;
    }

    public long getSpotId()
    {
        return spotId;
    }

    public String getThumbnailFileName()
    {
        return thumbnailFileName;
    }

    public TYPE getType()
    {
        return type;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setSpotId(long spotId)
    {
        this.spotId = spotId;
    }

    public void setThumbnailFileName(String thumbnailFileName)
    {
        this.thumbnailFileName = thumbnailFileName;
    }

    public void setType(TYPE type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "type = " + type.name() + " thumbnailFileName = " + thumbnailFileName + " fileName = " + fileName + " waypointId = " + spotId;
    }
}

package com.selvarex.lyricalVideoMaker.util;

import android.content.Context;
import android.os.AsyncTask;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;

import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Muxes the silent video getPath/<videoName>.mp4 with an mp3 cropped to the given seconds into
 * outPath, off the main thread. The callbacks run on the background thread.
 */
public class AudioMovieMaker extends AsyncTask<Void, Void, Void> {

    public interface VideoResponse {
        void onFinished();

        void onHalfDone();
    }

    private final Context context;
    private final String audioPath;
    private final String outPath;
    private final long seconds;
    private final VideoResponse response;

    public AudioMovieMaker(Context context, String audioPath, String outPath, long seconds, VideoResponse response) {
        this.context = context;
        this.audioPath = audioPath;
        this.outPath = outPath;
        this.seconds = seconds;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Movie video = MovieCreator.build(Helper.getPath(context) + "/" + Constant.videoName + ".mp4");
            MP3TrackImpl audio = new MP3TrackImpl(new FileDataSourceImpl(audioPath));
            response.onHalfDone();

            // The audio keeps as many whole samples as fit in the given seconds.
            long[] durations = audio.getSampleDurations();
            long limit = seconds * audio.getTrackMetaData().getTimescale();
            long total = 0;
            int count = 0;
            while (count < durations.length && total + durations[count] <= limit) {
                total += durations[count];
                count++;
            }

            // The library leaves the esds data at its end, which would write the box empty.
            for (AudioSampleEntry entry : audio.getSampleDescriptionBox().getBoxes(AudioSampleEntry.class)) {
                for (ESDescriptorBox esds : entry.getBoxes(ESDescriptorBox.class)) {
                    esds.getData().rewind();
                }
            }

            Movie movie = new Movie();
            // Wrapped so that ffmpeg's edit list is dropped: the library would rewrite it in the
            // wrong timescale and the video track would get a length of 0.
            for (Track track : video.getTracks()) {
                movie.addTrack(new CroppedTrack(track, 0, track.getSamples().size()));
            }
            movie.addTrack(new CroppedTrack(audio, 0, count));

            Container container = new DefaultMp4Builder().build(movie);
            try (FileOutputStream out = new FileOutputStream(outPath)) {
                FileChannel channel = out.getChannel();
                container.writeContainer(channel);
            }
            for (Track track : video.getTracks()) {
                track.close();
            }
            audio.close();
            response.onFinished();
        } catch (Exception e) {
            Helper.showLog("AudioMovieMaker", e.toString());
        }
        return null;
    }
}

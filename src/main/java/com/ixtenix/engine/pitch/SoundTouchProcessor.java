/*
 * Finds the start and end of speech in recorded chunks, pitch- and rate-shifts the speech with
 * SoundTouch, and appends the shifted output to a fixed-capacity buffer graded in
 * tenth-of-a-second blocks. processChunk drives everything: the first call measures background
 * noise and later calls wait for a loud chunk. After the start, a run of quiet chunks or a full
 * buffer sets finished. Started chunks pass first to PitchDetector, which keeps the first half
 * second and feeds SoundTouch itself; later chunks go straight to SoundTouch. Shifted samples pass
 * through OutputFilter into the buffer, and analyzeBlocks grades each completed block and tells
 * the listener. reset clears per-recording state and runs from the constructor.
 */
package com.ixtenix.engine.pitch;

import com.ixtenix.soundtouch.JSoundTouch;
import com.ixtenix.soundtouch.JSoundTouchConstants;
import com.ixtenix.soundtouch.ShortArray;
import com.ixtenix.soundtouch.SoundTouch;

import java.util.ArrayList;
import java.util.List;

public class SoundTouchProcessor {

    public int sampleRate;
    /**
     * Level per block of the shifted buffer, -1 until analyzeBlocks has graded it.
     */
    private int[] blockPitch;
    /**
     * Index of the next block to grade; blocks below it are done.
     */
    private int pitchedBlocks;
    private int blockCount;
    private int blockSize;
    private int bufferedInput;
    private int inputCapacity;
    /**
     * Despite its name, holds the shifted, filtered output; bufferedInput counts the samples
     * filled so far.
     */
    private short[] input;
    private SegmentListener listener;
    private short[] receiveBuffer;
    private int fixedOutputSize;
    private int requiredSilentFrames;
    private int histogramBins;
    private int binWidth;
    /**
     * Peaks of the last historyLength chunks, oldest first; noiseLevel is their average.
     */
    private int[] levelHistory;
    private int historyLength;
    private short peak;
    private int silentFrames;
    private boolean started;
    private boolean finished;
    private short noiseLevel;
    private double startFactor;
    private double endFactor;
    private int startMargin;
    private int endMargin;
    /**
     * Length in samples of the current run of quiet chunks after the start; zeroed by a loud
     * chunk.
     */
    private int trailingSamples;
    public SoundTouch soundTouch;
    /**
     * Raw, unshifted chunks kept in arrival order by addOutput.
     */
    private List<short[]> outputBlocks;
    private PitchSettings settings;
    private PitchDetector pitchDetector;
    private int callCount;

    public SoundTouchProcessor(PitchSettings settings, int inputSize, int outputSize, int sampleRate) {
        this.startFactor = 1.3d;
        this.endFactor = 1.2d;
        this.startMargin = 2000;
        this.endMargin = 1000;
        this.histogramBins = 32;
        // 32768/32 = 1024 amplitude units per histogram bin.
        this.binWidth = 32768 / this.histogramBins;
        this.historyLength = 5;
        this.requiredSilentFrames = this.historyLength;
        this.levelHistory = new int[this.historyLength];
        this.settings = settings;
        this.inputCapacity = inputSize;
        this.sampleRate = sampleRate;
        this.bufferedInput = 0;
        this.fixedOutputSize = outputSize;
        // The input and output buffers belong to this instance and are sized by its arguments.
        this.input = new short[this.inputCapacity];
        this.receiveBuffer = new short[outputSize];
        // One block is a tenth of a second, e.g. 1600 samples at 16000 Hz.
        this.blockSize = sampleRate / 10;
        this.pitchDetector = new PitchDetector(this);
        this.soundTouch = new SoundTouch(sampleRate);
        this.soundTouch.setPitchSemiTones(settings.getPitchSemitones());
        this.soundTouch.setRateChange(settings.getRateChange());
        this.soundTouch.setSampleRate(sampleRate);
        this.soundTouch.setSetting(JSoundTouchConstants.SETTING_USE_QUICKSEEK, 0);
        this.soundTouch.setSetting(JSoundTouchConstants.SETTING_USE_AA_FILTER, 0);
        this.soundTouch.setSetting(JSoundTouchConstants.SETTING_SEQUENCE_MS, 40);
        this.soundTouch.setSetting(JSoundTouchConstants.SETTING_SEEKWINDOW_MS, 15);
        this.soundTouch.setSetting(JSoundTouchConstants.SETTING_OVERLAP_MS, 8);
        // Number of whole blocks the buffer can hold, e.g. 160000 samples at 16000 Hz gives 10.
        this.blockCount = (this.inputCapacity * 10) / sampleRate;
        this.blockPitch = new int[this.blockCount];
        reset();
        for (int i = 0; i < this.historyLength; i++) {
            this.levelHistory[i] = 0;
        }
        JSoundTouch.nasalizer_create(sampleRate);
        this.outputBlocks = new ArrayList<>(150);
    }

    public final void setPitch(int semitones) {
        this.soundTouch.setPitchSemiTones(semitones);
    }

    public final void setRate(float rate) {
        this.soundTouch.setRateChange(rate);
    }

    public final void reset() {
        this.outputBlocks = new ArrayList<>(150);
        this.peak = (short) 0;
        this.trailingSamples = 0;
        this.bufferedInput = 0;
        this.started = false;
        this.finished = false;
        this.silentFrames = 0;
        // -1 marks a block as not yet graded, which analyzeBlocks checks.
        for (int i = 0; i < this.blockCount; i++) {
            this.blockPitch[i] = -1;
        }
        this.pitchedBlocks = 0;
        this.noiseLevel = (short) 0;
        this.callCount = 0;
        // Resets the detector so it collects a fresh half second for the next recording.
        this.pitchDetector.reset();
        this.soundTouch.clear();
    }

    public final synchronized void flush() {
        this.soundTouch.flush();
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final boolean isStarted() {
        return this.started;
    }

    private static int maxAbs(short[] samples, int count) {
        int result = 0;
        for (int i = 0; i < count; i++) {
            int value = Math.abs(samples[i]);
            if (value > result) {
                result = value;
            }
        }
        return result;
    }

    private void analyzeBlocks() {
        int[] bins;
        // Grades only blocks that are fully filled: with 3500 samples buffered and blockSize 1600,
        // blocks 0 and 1.
        if (this.pitchedBlocks < this.blockCount) {
            int completedBlocks = this.bufferedInput / this.blockSize;
            for (int block = this.pitchedBlocks; block < completedBlocks; block++) {
                int inputPosition = block * this.blockSize;
                if (this.blockPitch[block] == -1) {
                    bins = new int[this.histogramBins];
                    for (int i = 0; i < this.histogramBins; i++) {
                        bins[i] = 0;
                    }
                    // Level histogram of the block, scaled down by the noise level.
                    for (int j = 0; j < this.blockSize; j++) {
                        int samplePower = Math.abs(this.input[inputPosition]);
                        // Louder noise shrinks levels: noiseLevel 1000 gives factor 0.65, and from
                        // 2000 up the factor stays at 0.3.
                        float factor = 1.0f - (((float) this.noiseLevel) * 3.5E-4f);
                        if (factor < 0.3f) {
                            factor = 0.3f;
                        }
                        int bin = (int) (factor * samplePower / this.binWidth);
                        // Only a full-scale -32768 at factor 1.0 reaches bin 32, which is clamped
                        // to 31.
                        if (bin >= this.histogramBins) {
                            bin = this.histogramBins - 1;
                        }
                        bins[bin] = bins[bin] + 1;
                        inputPosition++;
                    }
                    int peakBin = 0;
                    for (int i = 0; i < this.histogramBins; i++) {
                        // The level is the highest bin holding more than blockSize/50 samples,
                        // e.g. over 32 of 1600; a block with no such bin gets 0.
                        if (bins[i] > this.blockSize / 50) {
                            peakBin = i;
                        }
                    }
                    this.blockPitch[block] = peakBin * this.binWidth;
                    if (this.listener != null) {
                        int startInput = this.blockSize * block;
                        // This length equals blockSize.
                        int endInput = (startInput + this.blockSize) - startInput;
                        short[] blockSamples = new short[endInput];
                        System.arraycopy(this.input, startInput, blockSamples, 0, endInput);
                        this.listener.onBlockReady(block, this.blockPitch[block], blockSamples);
                    }
                    this.pitchedBlocks = block + 1;
                }
            }
        }
    }

    public final void setListener(SegmentListener segmentListener) {
        this.listener = segmentListener;
    }

    private void updateNoise(short[] buffer, int length) {
        // The history starts at zeros, so early averages are low: a first peak of 500 gives
        // noiseLevel 100.
        pushLevel(maxAbs(buffer, length));
        int sum = 0;
        for (int i = 0; i < this.historyLength; i++) {
            sum += this.levelHistory[i];
        }
        this.noiseLevel = (short) (sum / this.historyLength);
    }

    private void pushLevel(int level) {
        // Shifts out the oldest level to make room at the end.
        for (int i = 1; i < this.historyLength; i++) {
            this.levelHistory[i - 1] = this.levelHistory[i];
        }
        this.levelHistory[this.historyLength - 1] = level;
    }

    public final void processSamples(short[] samples, int count) {
        processChunk(samples, count, false);
    }

    public final synchronized void processChunk(short[] chunk, int chunkSize, boolean synchronizedStart) {
        int i;
        this.callCount++;
        // A synchronized start skips speech detection and treats this chunk as speech.
        if (synchronizedStart) {
            this.started = true;
        } else if (!this.started) {
            // The first chunk is taken as background noise only.
            if (this.callCount <= 1) {
                updateNoise(chunk, chunkSize);
            } else {
                // The start threshold is the larger of noise*1.3 and noise+2000, e.g. noise 1000
                // gives 3000.
                short startThreshold = (short) (int) (((double) this.noiseLevel) * this.startFactor);
                if (startThreshold < this.startMargin + this.noiseLevel) {
                    startThreshold = (short) (this.noiseLevel + this.startMargin);
                }
                long energy = 0L;
                int loudCount = 0;
                for (i = 0; i < chunkSize; i++) {
                    int value = Math.abs(chunk[i]);
                    energy += value;
                    if (value > startThreshold) {
                        loudCount = (short) (loudCount + 1);
                    }
                }
                // Speech starts when the mean absolute amplitude is at least 50 and more than 20
                // samples pass the threshold; the starting chunk then goes on to the started
                // branch below.
                if (energy >= chunkSize * 50 && loudCount > 20) {
                    this.started = true;
                } else {
                    // A quiet chunk updates the noise estimate and is written at the start of the
                    // buffer, where later shifted output overwrites it.
                    System.arraycopy(chunk, 0, this.input, 0, chunkSize);
                    updateNoise(chunk, chunkSize);
                }
            }
        } else if (!this.finished) {
            // The end threshold is the larger of noise*1.2 and noise+1000.
            short threshold = (short) (int) (((double) this.noiseLevel) * this.endFactor);
            if (threshold < this.endMargin + this.noiseLevel) {
                threshold = (short) (this.noiseLevel + this.endMargin);
            }
            int loudSamples = 0;
            for (i = 0; i < chunkSize; i++) {
                if (Math.abs(chunk[i]) > threshold) {
                    loudSamples++;
                }
            }
            // A chunk with fewer than 20 samples over the threshold counts as quiet;
            // requiredSilentFrames quiet chunks in a row, 5 by default, end the recording.
            if (loudSamples < 20) {
                this.silentFrames++;
                this.trailingSamples += chunkSize;
                if (this.silentFrames >= this.requiredSilentFrames) {
                    this.finished = true;
                }
                // From the second quiet chunk of a run on, its peak goes into the level history.
                if (this.silentFrames > 1) {
                    pushLevel(maxAbs(chunk, chunkSize));
                }
            } else {
                this.silentFrames = 0;
                this.trailingSamples = 0;
            }
        }
        if (this.started) {
            // An empty chunk is skipped; otherwise a chunk the detector did not take is stored raw
            // and fed to SoundTouch through a native array freed after use.
            if (!(chunkSize == 0 || this.pitchDetector.feedSamples(chunk, chunkSize))) {
                addOutput(chunk, chunkSize);
                ShortArray outputArray = new ShortArray(chunkSize);
                for (i = 0; i < chunkSize; i++) {
                    outputArray.setitem(i, chunk[i]);
                }
                this.soundTouch.putSamples(outputArray.cast(), chunkSize);
                outputArray.delete();
            }
            while (true) {
                // The input buffer is full: recording is over.
                if (this.bufferedInput + this.fixedOutputSize > this.inputCapacity) {
                    this.finished = true;
                    break;
                }
                ShortArray chunkArray = new ShortArray(this.fixedOutputSize);
                int received = (int) this.soundTouch.receiveSamples(chunkArray.cast(), this.fixedOutputSize);
                for (i = 0; i < received; i++) {
                    this.receiveBuffer[i] = chunkArray.getitem(i);
                    // peak tracks the largest positive sample received since reset.
                    if (this.receiveBuffer[i] > this.peak) {
                        this.peak = this.receiveBuffer[i];
                    }
                }
                chunkArray.delete();
                // No more output from SoundTouch ends this round; any remaining samples are taken
                // on later calls.
                if (received == 0) {
                    break;
                }
                short[] chunkCopy = new short[received];
                System.arraycopy(this.receiveBuffer, 0, chunkCopy, 0, chunkCopy.length);
                // Each batch is filtered by OutputFilter before it is appended after the samples
                // already buffered.
                System.arraycopy(OutputFilter.apply(chunkCopy), 0, this.input, this.bufferedInput, received);
                this.bufferedInput += received;
            }
            // Runs after every started chunk, even once finished is set, so trailing blocks still
            // get graded.
            analyzeBlocks();
        }
    }

    public final void addOutput(short[] samples, int count) {
        // A full-length array is stored itself, not copied, so callers must not change it
        // afterwards.
        if (samples.length == count) {
            this.outputBlocks.add(samples);
            return;
        }
        short[] subset = new short[count];
        System.arraycopy(samples, 0, subset, 0, count);
        this.outputBlocks.add(subset);
    }

    /**
     * Changes how many quiet chunks in a row end a recording; it is checked on the next quiet
     * chunk.
     */
    public final void setRequiredSilentFrames(int frames) {
        this.requiredSilentFrames = frames;
    }

    public final PitchSettings getSettings() {
        return this.settings;
    }
}

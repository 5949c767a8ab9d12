/*
 * Stand-in for the handset's audio device: a MIDI synthesizer whose receiver takes every message
 * and sounds nothing. MicroEmulator plays MIDI through Java Sound, which finds no audio device on a
 * machine without one; the start command and the tests select this device with the system
 * properties javax.sound.midi.Synthesizer and javax.sound.midi.Receiver.
 */
package nullmidi;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

public class SilentMidiDeviceProvider extends MidiDeviceProvider {

    static final MidiDevice.Info INFO = new MidiDevice.Info("Silent synthesizer", "stubs",
            "takes MIDI messages and sounds nothing", "1.0") {
    };

    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] {INFO};
    }

    public MidiDevice getDevice(MidiDevice.Info info) {
        if (info != INFO)
            throw new IllegalArgumentException("not this provider's device");
        return new SilentSynthesizer();
    }

    static class SilentSynthesizer implements Synthesizer {

        private boolean open;
        private final List<Receiver> receivers = new ArrayList<Receiver>();

        public MidiDevice.Info getDeviceInfo() {
            return INFO;
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
            receivers.clear();
        }

        public boolean isOpen() {
            return open;
        }

        public long getMicrosecondPosition() {
            return -1;
        }

        public int getMaxReceivers() {
            return -1;
        }

        public int getMaxTransmitters() {
            return 0;
        }

        public Receiver getReceiver() {
            Receiver receiver = new Receiver() {
                // Every message is dropped, even after this receiver or its synthesizer is closed,
                // whereas the Java Sound Receiver contract throws IllegalStateException when send
                // is called on a closed receiver.
                public void send(MidiMessage message, long timeStamp) {
                }

                public void close() {
                    receivers.remove(this);
                }
            };
            receivers.add(receiver);
            return receiver;
        }

        public List<Receiver> getReceivers() {
            return new ArrayList<Receiver>(receivers);
        }

        public Transmitter getTransmitter() throws MidiUnavailableException {
            throw new MidiUnavailableException("a synthesizer has no transmitter");
        }

        public List<Transmitter> getTransmitters() {
            return new ArrayList<Transmitter>();
        }

        public int getMaxPolyphony() {
            return 0;
        }

        public long getLatency() {
            return 0;
        }

        public MidiChannel[] getChannels() {
            // An empty channel array, unlike the Java Sound software synthesizer, which gives
            // sixteen MidiChannel objects, so a caller that indexes a channel here fails.
            return new MidiChannel[0];
        }

        public VoiceStatus[] getVoiceStatus() {
            return new VoiceStatus[0];
        }

        public boolean isSoundbankSupported(Soundbank soundbank) {
            return false;
        }

        public boolean loadInstrument(Instrument instrument) {
            return false;
        }

        public void unloadInstrument(Instrument instrument) {
        }

        public boolean remapInstrument(Instrument from, Instrument to) {
            return false;
        }

        public Soundbank getDefaultSoundbank() {
            return null;
        }

        public Instrument[] getAvailableInstruments() {
            return new Instrument[0];
        }

        public Instrument[] getLoadedInstruments() {
            return new Instrument[0];
        }

        public boolean loadAllInstruments(Soundbank soundbank) {
            return false;
        }

        public void unloadAllInstruments(Soundbank soundbank) {
        }

        public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) {
            return false;
        }

        public void unloadInstruments(Soundbank soundbank, Patch[] patchList) {
        }
    }
}

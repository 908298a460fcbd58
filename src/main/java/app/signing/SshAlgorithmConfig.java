/*
 * Holds SSH protocol settings as public fields and turns them into a configured client or server
 * object. The constructor fills every field through resetDefaults. applyConfiguration loads
 * predefinedConfig into the target, layers the five algorithm lists on top of it and then copies
 * the options that suit the target's role. fillKexInit builds a temporary client or server,
 * applies the settings and collects its provisional key-exchange list, and getKexInitEntry reads
 * one line of that list. Failures on these paths are rethrown unchanged through rethrowUnchecked.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.SSH.Client.TElSSHClient;
import obnorix.SSH.SBSSHConstants;
import obnorix.SSH.Server.TElSSHServer;
import obnorix.SSH.TElSSHClass;
import obnorix.SSH.TSBSSHPredefinedConfiguration;
import obnorix.SSH.TSBSSHStrictKexMode;

public final class SshAlgorithmConfig extends CloneableState {
    /**
     * applyConfiguration loads this into the target first, so the algorithm lists below only
     * adjust what it selects.
     */
    public TSBSSHPredefinedConfiguration predefinedConfig;
    /**
     * applyConfiguration does not read this field; the same holds for timeoutSeconds and the three
     * option flags.
     */
    public short sshVersion;
    /**
     * Each of the five algorithm strings is a list of names separated by commas or semicolons and
     * is read by applyConfiguration, which also handles the sign and 'all' rules.
     */
    public String publicKeyAlgorithms;
    public String kexAlgorithms;
    public String encryptionAlgorithms;
    public String macAlgorithms;
    public String compressionAlgorithms;
    /**
     * Used only when the target is a TElSSHClient, as are maxPacketSize and requestPasswordChange.
     */
    public boolean autoAdjustCiphers;
    public int compressionLevel;
    public boolean forceCompression;
    public int defaultWindowSize;
    public int minWindowSize;
    public int maxPacketSize;
    public boolean obfuscateHandshake;
    public String obfuscationPassword;
    public String softwareName;
    public boolean requestPasswordChange;
    public int timeoutSeconds;
    public boolean optionFlag;
    /**
     * Applied only when the target is a TElSSHServer.
     */
    public TSBSSHStrictKexMode strictKexMode;
    public boolean secondOptionFlag;
    public boolean thirdOptionFlag;

    /**
     * Returns line anIndex of the provisional key-exchange list for a client or server built from
     * these settings. An index outside 0 to 7 returns an empty string without building anything.
     * An index past the end of the list also yields an empty string.
     */
    public final String getKexInitEntry(int anIndex, boolean isClient) {
        if ((anIndex >= 0) && (anIndex < 8)) {
            try {
                String aKexInit = "";
                TElStringList lst = new TElStringList();
                Throwable throwable = null;
                try {
                    fillKexInit(lst, isClient);
                    if (anIndex < lst.getCount())
                        aKexInit = lst.getString(anIndex);
                } catch (Throwable throwable3) { throwable = throwable3; }
                // The stored failure is rethrown as it is, so callers see the original exception
                // type even when that type is checked.
                if (throwable != null) throw throwable;
                return aKexInit;
            } catch (Throwable throwable2) { throw rethrowUnchecked(throwable2); }
        } else {
            return "";
        }
    }

    /**
     * outSpec is cleared before anything else, so after a failure it no longer holds its earlier
     * contents. The new TElSSHClient or TElSSHServer exists only to compute the list from these
     * settings.
     */
    public final void fillKexInit(TElStringList outSpec, boolean isClient) {
        try {
            outSpec.clear();
            TElSSHClass tesshc;
            if (isClient) {
                tesshc = new TElSSHClient();
            } else {
                tesshc = new TElSSHServer();
            }
            Throwable throwable = null;
            try {
                applyConfiguration(tesshc);
                tesshc.getProvisionalKexInit(outSpec);
            } catch (Throwable throwable2) { throwable = throwable2; }
            if (throwable != null) throw throwable;
        } catch (Throwable throwable3) { throw rethrowUnchecked(throwable3); }
    }

    /**
     * Applies settings in a fixed order: the predefined configuration, then the public key, key
     * exchange, encryption, MAC and compression lists, then the software name and the shared and
     * role-specific options. Later steps override earlier ones, so each list acts as a set of
     * edits to the predefined selection.
     */
    public final void applyConfiguration(TElSSHClass tesshc) {
        int itemCount;
        int i;
        // Earlier entries of each list get higher priorities
        int prio;
        tesshc.configure(predefinedConfig);
        // Commas are turned into semicolons so that both separators work; a null split result
        // counts as no items and leaves this group as it was configured.
        String[] patterns = SBStrUtils.stringSplit(SBStrUtils.stringReplace(publicKeyAlgorithms, ",", ";"), ';', true);
        if (patterns != null) {
            itemCount = patterns.length;
        } else {
            itemCount = 0;
        }
        // Each enabled named item takes the current priority and then lowers it by one. For items
        // A,-B,C found in the table, A gets 10000, B is disabled with no priority change, and C
        // gets 9999.
        prio = 10000;
        for (i = 0; i < itemCount - 1 + 1; i++) {
            String item = ValueUtils.trimNullable(patterns[i]);
            // A leading '-' disables the item, while a leading '+' or no sign enables it; the sign
            // character is removed before matching.
            boolean includeEntry = item.charAt(0) != '-';
            if (item.charAt(0) == '-' || item.charAt(0) == '+') {
                item = SBStrUtils.stringRemove(item, 1, 1);
            }
            // 'all' switches every index from 0 to 40 on or off without setting priorities, so
            // order matters: '-all,X' first disables everything and then enables X at priority
            // 10000.
            if ("all".equals(item)) {
                for (int key = 0; key < 41; key++) {
                    tesshc.setPublicKeyAlgorithm((short) key, includeEntry);
                }
            }
            for (int key = 0; key < 41; key++) {
                // Matching stops at the first table name that equals the item; an item that
                // matches none of them changes nothing.
                if (SBStrUtils.stringEquals(item, SBSSHConstants.SSH2PublicStrings[key], true)) {
                    tesshc.setPublicKeyAlgorithm((short) key, includeEntry);
                    if (includeEntry) {
                        tesshc.setPublicKeyAlgorithmPriority((short) key, prio);
                        prio--;
                    }
                    break;
                }
            }
        }
        // The remaining four groups repeat the same parsing and priority rules against their own
        // name tables and index ranges, and each restarts its priority at 10000.
        patterns = SBStrUtils.stringSplit(SBStrUtils.stringReplace(kexAlgorithms, ",", ";"), ';', true);
        if (patterns != null) {
            itemCount = patterns.length;
        } else {
            itemCount = 0;
        }
        prio = 10000;
        for (i = 0; i < itemCount - 1 + 1; i++) {
            String item = ValueUtils.trimNullable(patterns[i]);
            boolean includeEntry = item.charAt(0) != '-';
            if (item.charAt(0) == '-' || item.charAt(0) == '+') {
                item = SBStrUtils.stringRemove(item, 1, 1);
            }
            if ("all".equals(item)) {
                for (int key = 0; key < 29; key++) {
                    tesshc.setKexAlgorithm((short) key, includeEntry);
                }
            }
            for (int key = 0; key < 29; key++) {
                if (SBStrUtils.stringEquals(item, SBSSHConstants.SSH2KexStrings[key], true)) {
                    tesshc.setKexAlgorithm((short) key, includeEntry);
                    if (includeEntry) {
                        tesshc.setKexAlgorithmPriority((short) key, prio);
                        prio--;
                    }
                    break;
                }
            }
        }
        patterns = SBStrUtils.stringSplit(SBStrUtils.stringReplace(encryptionAlgorithms, ",", ";"), ';', true);
        if (patterns != null) {
            itemCount = patterns.length;
        } else {
            itemCount = 0;
        }
        prio = 10000;
        for (i = 0; i < itemCount - 1 + 1; i++) {
            String item = ValueUtils.trimNullable(patterns[i]);
            boolean includeEntry = item.charAt(0) != '-';
            if (item.charAt(0) == '-' || item.charAt(0) == '+') {
                item = SBStrUtils.stringRemove(item, 1, 1);
            }
            if ("all".equals(item)) {
                for (int key = 0; key < 37; key++) {
                    tesshc.setEncryptionAlgorithm((short) key, includeEntry);
                }
            }
            for (int key = 0; key < 37; key++) {
                if (SBStrUtils.stringEquals(item, SBSSHConstants.SSH2CipherStrings[key], true)) {
                    tesshc.setEncryptionAlgorithm((short) key, includeEntry);
                    if (includeEntry) {
                        tesshc.setEncryptionAlgorithmPriority((short) key, prio);
                        prio--;
                    }
                    break;
                }
            }
        }
        patterns = SBStrUtils.stringSplit(SBStrUtils.stringReplace(macAlgorithms, ",", ";"), ';', true);
        if (patterns != null) {
            itemCount = patterns.length;
        } else {
            itemCount = 0;
        }
        prio = 10000;
        for (i = 0; i < itemCount - 1 + 1; i++) {
            String item = ValueUtils.trimNullable(patterns[i]);
            boolean includeEntry = item.charAt(0) != '-';
            if (item.charAt(0) == '-' || item.charAt(0) == '+') {
                item = SBStrUtils.stringRemove(item, 1, 1);
            }
            if ("all".equals(item)) {
                for (int key = 0; key < 21; key++) {
                    tesshc.setMACAlgorithm((short) key, includeEntry);
                }
            }
            for (int key = 0; key < 21; key++) {
                if (SBStrUtils.stringEquals(item, SBSSHConstants.SSH2MacStrings[key], true)) {
                    tesshc.setMACAlgorithm((short) key, includeEntry);
                    if (includeEntry) {
                        tesshc.setMACAlgorithmPriority((short) key, prio);
                        prio--;
                    }
                    break;
                }
            }
        }
        patterns = SBStrUtils.stringSplit(SBStrUtils.stringReplace(compressionAlgorithms, ",", ";"), ';', true);
        if (patterns != null) {
            itemCount = patterns.length;
        } else {
            itemCount = 0;
        }
        prio = 10000;
        for (i = 0; i < itemCount - 1 + 1; i++) {
            String item = ValueUtils.trimNullable(patterns[i]);
            boolean includeEntry = item.charAt(0) != '-';
            if (item.charAt(0) == '-' || item.charAt(0) == '+') {
                item = SBStrUtils.stringRemove(item, 1, 1);
            }
            if ("all".equals(item)) {
                for (int key = 0; key < 3; key++) {
                    tesshc.setCompressionAlgorithm((short) key, includeEntry);
                }
            }
            for (int key = 0; key < 3; key++) {
                if (SBStrUtils.stringEquals(item, SBSSHConstants.SSH2CompStrings[key], true)) {
                    tesshc.setCompressionAlgorithm((short) key, includeEntry);
                    if (includeEntry) {
                        tesshc.setCompressionAlgorithmPriority((short) key, prio);
                        prio--;
                    }
                    break;
                }
            }
        }
        // An explicit name wins. Otherwise the object's own name is kept, and "ObnoRix" is
        // used only if that name is empty.
        if (!ValueUtils.isNullOrEmpty(softwareName)) {
            tesshc.setSoftwareName(softwareName);
        } else if (ValueUtils.isNullOrEmpty(tesshc.getSoftwareName())) {
            tesshc.setSoftwareName("ObnoRix");
        }
        // These four options are applied for both roles.
        tesshc.setForceCompression(forceCompression);
        tesshc.setCompressionLevel(compressionLevel);
        tesshc.setObfuscateHandshake(obfuscateHandshake);
        tesshc.setObfuscationPassword(obfuscationPassword);
        // Window sizes go to both roles, while automatic cipher adjustment, maximum packet size
        // and the password-change request apply only to clients.
        if (tesshc instanceof TElSSHClient) {
            ((TElSSHClient) tesshc).setAutoAdjustCiphers(autoAdjustCiphers);
            ((TElSSHClient) tesshc).setDefaultWindowSize(defaultWindowSize);
            ((TElSSHClient) tesshc).setMinWindowSize(minWindowSize);
            ((TElSSHClient) tesshc).setMaxSSHPacketSize(maxPacketSize);
            ((TElSSHClient) tesshc).setRequestPasswordChange(requestPasswordChange);
        }
        // Only servers receive the strict key-exchange mode.
        if (tesshc instanceof TElSSHServer) {
            ((TElSSHServer) tesshc).setDefaultWindowSize(defaultWindowSize);
            ((TElSSHServer) tesshc).setMinWindowSize(minWindowSize);
            ((TElSSHServer) tesshc).setStrictKexMode(strictKexMode);
        }
    }

    /**
     * Every field starts at the value that resetDefaults gives it.
     */
    public SshAlgorithmConfig() {
        resetDefaults();
    }

    /**
     * Restores every field to a fixed default, including the same software name that
     * applyConfiguration falls back to.
     */
    public final void resetDefaults() {
        predefinedConfig = TSBSSHPredefinedConfiguration.shpcDefault;
        sshVersion = 2;
        publicKeyAlgorithms = "";
        kexAlgorithms = "";
        encryptionAlgorithms = "";
        macAlgorithms = "";
        compressionAlgorithms = "";
        autoAdjustCiphers = true;
        compressionLevel = 6;
        forceCompression = false;
        defaultWindowSize = 2048000;
        minWindowSize = 2048;
        maxPacketSize = 262144;
        obfuscateHandshake = false;
        obfuscationPassword = "";
        softwareName = "ObnoRix";
        requestPasswordChange = false;
        timeoutSeconds = 45;
        optionFlag = false;
        strictKexMode = TSBSSHStrictKexMode.skmTry;
        secondOptionFlag = false;
        thirdOptionFlag = false;
    }

    /**
     * Declares a generic Throwable type so that a checked exception can be rethrown without a
     * throws clause. It never returns normally; its RuntimeException return type only lets callers
     * write throw before the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
} // End SshAlgorithmConfig

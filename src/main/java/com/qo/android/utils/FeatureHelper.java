/*
 * Answers feature questions for the running build. Each method returns a constant or combines
 * static flags from VersionHelper, read anew on every call, and nothing is cached. Several methods
 * share one condition or are exact complements of each other.
 */
package com.qo.android.utils;

/**
 * Helper class for different feature support of vendor version
 *
 */
public class FeatureHelper {

    /**
     * Constant true for every build, like hasQPZoomViaDoubleTap and isSDCardMountListenerEnabled.
     */
    public static final boolean hasQWPageLayout() {
        return true;
    }

    public static final boolean hasQWPageLayoutViaDoubleTap() {
        return VersionHelper.isHTCGreater1Version;
    }

    public static final boolean hasPathInPropertiesInApplication() {
        return VersionHelper.isHPversion;
    }

    public static final boolean hasEditingFunctionality() {
        // hasExcelEditingFunctionality, marked deprecated, returns this same flag.
        return VersionHelper.isVersionThreeOrGreater;
    }

    /**
     * Constant false whatever the flags, as are hasZoomAtEndOfPanning, hasPhoneMemoryRoot,
     * hasRTLSupport and hasOneFingerZoom.
     */
    public static final boolean hasWordEditingFunctionality() {
        return false;
    }
    
    @Deprecated
    public static final boolean hasExcelEditingFunctionality() {
        return VersionHelper.isVersionThreeOrGreater;
    }

    public static final boolean hasQOAllFilesList() {
        // True only when neither isHTCversion nor isLGversion is set.
        return !VersionHelper.isHTCversion && !VersionHelper.isLGversion;
    }

    public static final boolean hasLocalizedRootFolders() {
        return VersionHelper.isMOTOversion;
    }

    public static final boolean hasRecents() {
        return !VersionHelper.isHTCversion;
    }

    public static final boolean hasMenuInSearchBar() {
        // False if any of isHTC11version, isHTCversion, isHTC1version or isHTCGreater1Version is
        // set. dismissKeyboardAndDialogOnBackInSearchBar is its exact complement, and hasNextPrev
        // and hasFileTypeIconInProperties use the same condition.
        return !VersionHelper.isHTC11version && !VersionHelper.isHTCversion && !VersionHelper.isHTC1version && !VersionHelper.isHTCGreater1Version;
    }

    public static final boolean dismissKeyboardAndDialogOnBackInSearchBar() {
        return VersionHelper.isHTC11version || VersionHelper.isHTCversion || VersionHelper.isHTC1version || VersionHelper.isHTCGreater1Version;
    }

    public static final boolean hasNextPrev() {
        return !VersionHelper.isHTC11version && !VersionHelper.isHTCversion && !VersionHelper.isHTC1version && !VersionHelper.isHTCGreater1Version;
    }

    public static final boolean hasFileTypeIconInProperties() {
        return !VersionHelper.isHTC11version && !VersionHelper.isHTCversion && !VersionHelper.isHTC1version && !VersionHelper.isHTCGreater1Version;
    }

    public static final boolean hasCutCopyPaste() {
        // True if either flag is set, so a build below version two still gets cut, copy and paste
        // when isHPFMversion is set.
        return VersionHelper.isVersionTwoOrGreater || VersionHelper.isHPFMversion;
    }

    public static final boolean hasSplash() {
        return VersionHelper.isVersionTwoOrGreater;
    }

    public static final boolean hasQPDF() {
        return VersionHelper.isAM30version;
    }

    public static final boolean hasRepliGoPDF() {
        // hasQPDF and this are never both true, since this requires isAM30version to be false.
        return !VersionHelper.isHTCversion && !VersionHelper.isAM30version;
    }

    public static final boolean hasBanner() {
        // Many methods below repeat the !isHTCversion test; for any one build, they always
        // disagree with the methods that return isHTCversion directly.
        return !VersionHelper.isHTCversion;
    }

    public static final boolean hasUpdateDialogByHTC() {
        return VersionHelper.isHTCversion;
    }

    public static final boolean hasUpdatesCheck() {
        return !VersionHelper.isHTCversion;
    }

    public static final boolean hasCheckTrial() {
        return VersionHelper.isTrialVersion;
    }

    public static final boolean hasCheckUpdatesOnStart() {
        return !VersionHelper.isHTCversion;
    }

    public static final boolean hasLongClickMenuByHTC() {
        return VersionHelper.isHTCversion;
    }

    public static final boolean hasLongClickMenu() {
        return !VersionHelper.isHTCversion;
    }

    public static final boolean hasRenameAndDeleteLongClickMenu() {
        return !VersionHelper.isHTCversion;
    }

    public static final boolean hasAboutUrl() {
        return !VersionHelper.isHTCversion;
    }

    public static final boolean hasZoomAtStartOfPanning() {
        // True for isHTC1version or isHTC11version; isHTC11version alone also enables the slide
        // number, file picker and alert dialog methods below.
        return VersionHelper.isHTC1version || VersionHelper.isHTC11version;
    }

    public static final boolean hasZoomAtEndOfPanning() {
        return false;
    }

    public static final boolean hasSlideNumberByHTC() {
        return VersionHelper.isHTC11version;
    }

    public static final boolean hasQPZoomViaDoubleTap() {
        return true;
    }

    public static final boolean hasHTCFilePicker() {
        return VersionHelper.isHTC11version;
    }

    public static final boolean hasRestrictionsOnRename() {
        // Only isMOTOversion turns this off, and isDEMOversion turns it back on, so a build with
        // both flags still has rename restrictions.
        return !VersionHelper.isMOTOversion || VersionHelper.isDEMOversion;
    }

    public static final boolean hasRestrictionsOnOpen() {
        return !VersionHelper.isHTCversion;
    }

    public static final boolean hasHTCAlertDialog() {
        return VersionHelper.isHTC11version;
    }

    public static boolean hasPropertiesByHTC() {
        return VersionHelper.isHTCversion;
    }

    public static boolean hasColorOfPageNumberByHTC() {
        return VersionHelper.isHTCversion;
    }

    public static boolean isSDCardMountListenerEnabled() {
        return true;
    }

    public static boolean hasZoomLevelsInPPTByHTC() {
        return VersionHelper.isHTCversion;
    }

    public static final boolean hasStandaloneFM() {
        return VersionHelper.isHPFMversion;
    }

    public static final boolean hasHPSDCardRoot() {
        // True for either flag, so unlike hasStandaloneFM it also holds when only isHPversion is
        // set.
        return VersionHelper.isHPFMversion || VersionHelper.isHPversion;
    }

    public static final boolean hasPhoneMemoryRoot() {
        return false;
    }
    
    /**
     * @return <code>true</code> if the Dell register dialog should be shown
     */
    public static boolean hasDellRegisterDialog() {
        return VersionHelper.isDELLFBWversion;
    }
    
    /**
     * Replace indeterminate progress
     */
    public static boolean hasNoIndeterminateProgress() {
        // Uses the same flag as hasDellRegisterDialog and hasMultiTouchByDellFbw, so all three
        // switch together.
        return VersionHelper.isDELLFBWversion;
    }
    
    /**
     * @return <code>true</code> if permit to use multi touch
     */
    public static boolean hasMultiTouch() {
        // True if any of four flags is set; hasMultiTouchByZing and hasMultiTouchByDellFbw each
        // test one of them alone, so either of those implies this.
        return VersionHelper.isZINGversion || VersionHelper.isDELLFBWversion || VersionHelper.isGEPversion || VersionHelper.isHTCGEPversion;
    }

    /**
     * Is .ZIP file option should be known for user
     */
    public static boolean hasZipKnown()
    {
        // Uses the same flag as hasSplash, so both switch together.
        return VersionHelper.isVersionTwoOrGreater;
    }

    /**
     * @return <code>true</code> if permit to use multi touch
     */
    public static boolean hasMultiTouchByZing() {
        return VersionHelper.isZINGversion;
    }

    public static boolean hasMultiTouchByDellFbw() {
    	return VersionHelper.isDELLFBWversion;
    }
    
    public static boolean hasExtendedQSZoomLevels()
    {
        return VersionHelper.isMOTOversion || VersionHelper.isHPversion;
    }
    
    /**
     * Is it obligatory to register application on first use
     */
    public static boolean isRegistrationMandatory()
    {
        // Shares isMOTOversion with hasExtendedQSZoomLevels and hasLocalizedRootFolders, so a
        // build with that flag gets all three.
        return VersionHelper.isDEMOversion || VersionHelper.isMOTOversion;
    }
    
  /**
   * if QP supports RTL
   */
  public static boolean hasRTLSupport() {
		return false;
  }
  
  /**
   * if one finger zoom is supported
   */
  public static boolean hasOneFingerZoom() {
	  return false;
  }

}

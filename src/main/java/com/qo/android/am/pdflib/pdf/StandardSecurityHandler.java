/*
 * Implements the Standard password security handler. The constructor reads V, R, Length, O, U, P
 * and crypt-filter entries from the encryption dictionary, plus the first ID string from the
 * trailer. It sets ok only for a supported version and revision. authorize() hands those
 * parameters and the passwords to Decrypt.makeFileKey, which fills fileKey; the getters then
 * expose the key and flags. getAuthData() returns null, so the base class's checkEncryption()
 * retry loop stops at once and only the passwords passed to it are tried.
 */
package com.qo.android.am.pdflib.pdf;

class StandardSecurityHandler extends SecurityHandler
{

	private int encVersion;
	private int encRevision;
	private int encAlgorithm;
	private int fileKeyLength;
	private boolean encryptMetadata;
	private int permFlags;
	private boolean ownerPasswordOk;
	/**
	 * Filled in by Decrypt.makeFileKey during authorize(). fileKeyLength is capped at 16 so that
	 * it fits this array.
	 */
	private byte fileKey[] = new byte[16];
	/**
	 * Stays false unless the dictionary passes every check below, and authorize() refuses while it
	 * is false.
	 */
	private boolean ok = false;
	private String fileID = null;
	private String ownerKey = null;
	private String userKey = null;

	// Create a standard security handler. Reads encryption parameters from the
	// <encryptDictA> dictionary.
	StandardSecurityHandler(final PDFDoc docA, final Object encryptDictA)
	{
		super(docA);
		Object versionObj, revisionObj, lengthObj, ownerKeyObj, userKeyObj, permObj, fileIDObj;
		final Object cfObj, stmFObj, strFObj, encryptMetadataObj;

		// get version, revision, key length, permissions, and file ID
		versionObj = ((PDFDict) encryptDictA).lookup("/V");
		revisionObj = ((PDFDict) encryptDictA).lookup("/R");
		lengthObj = ((PDFDict) encryptDictA).lookup("/Length");
		ownerKeyObj = ((PDFDict) encryptDictA).lookup("/O");
		userKeyObj = ((PDFDict) encryptDictA).lookup("/U");
		permObj = ((PDFDict) encryptDictA).lookup("/P");
		fileIDObj = doc.getXRef().getTrailerDict().lookup("/ID");

		// Requires integer V, R and P, and 32-character O and U strings. Anything else logs an
		// error and leaves ok false.
		if (versionObj instanceof Integer && revisionObj instanceof Integer && ownerKeyObj instanceof PDFString && ((PDFString) ownerKeyObj).getString().length() == 32 && userKeyObj instanceof PDFString
				&& ((PDFString) userKeyObj).getString().length() == 32 && permObj instanceof Integer)
		{
			encVersion = ((Integer) versionObj).intValue();
			encRevision = ((Integer) revisionObj).intValue();
			encAlgorithm = 0;
			// Revision 2, or a missing Length, uses 5 bytes. Otherwise Length is in bits, so 128
			// gives 16 bytes.
			if (encRevision == 2 || !(lengthObj instanceof Integer))
			{
				fileKeyLength = 5;
			}
			else
			{
				fileKeyLength = ((Integer) lengthObj).intValue() / 8;
			}
			encryptMetadata = true;

			// get crypt filters if present
			if (encVersion == 4 && encRevision == 4)
			{
				// get the crypt filters
				cfObj = ((PDFDict) encryptDictA).lookup("/CF");
				// get the stream/string crypt filter names
				stmFObj = ((PDFDict) encryptDictA).lookup("/StmF");
				strFObj = ((PDFDict) encryptDictA).lookup("/StrF");
				// Crypt filters are used only when CF is a dictionary and StmF and StrF are the
				// same name.
				if (cfObj instanceof PDFDict && stmFObj instanceof String && ((String) stmFObj).startsWith("/") && strFObj instanceof String && ((String) strFObj).startsWith("/") && stmFObj == strFObj)
				{
					// get the stream/string crypt filter with the matching name
					final Object cryptFilterObj;
					cryptFilterObj = ((PDFDict) cfObj).lookup((String) stmFObj);
					if (cryptFilterObj instanceof PDFDict)
					{
						// get crypt filter method (CFM)
						final Object cfmObj = ((PDFDict) cryptFilterObj).lookup("/CFM");
						// V2 and AESV2 filters are both handled as V=2, R=3. Only AESV2 switches
						// encAlgorithm to 1, and either one takes the filter's own Length when
						// present.
						if (cfmObj == "/V2")
						{
							encVersion = 2;
							encRevision = 3;
							// get length
							lengthObj = ((PDFDict) cryptFilterObj).lookup("/Length");
							if (lengthObj instanceof Integer)
							{
								fileKeyLength = ((Integer) lengthObj).intValue();
							}
						}
						else if (cfmObj == "/AESV2")
						{
							encVersion = 2;
							encRevision = 3;
							encAlgorithm = 1;
							// get length
							lengthObj = ((PDFDict) cryptFilterObj).lookup("/Length");
							if (lengthObj instanceof Integer)
							{
								fileKeyLength = ((Integer) lengthObj).intValue();
							}
						}
						// AESV3 (PDF 2.0) not supported
					}
				}
				// get encrypt metadata flag
				encryptMetadataObj = ((PDFDict) encryptDictA).lookup("/EncryptMetadata");
				// EncryptMetadata stays true unless the dictionary holds an explicit boolean.
				if (encryptMetadataObj instanceof Boolean)
				{
					encryptMetadata = ((Boolean) encryptMetadataObj).booleanValue();
				}
			}

			permFlags = ((Integer) permObj).intValue();
			ownerKey = ((PDFString) ownerKeyObj).getString();
			userKey = ((PDFString) userKeyObj).getString();

			// check for a supported version/revision and get the file ID
			if (encVersion >= 1 && encVersion <= 2 && encRevision >= 2 && encRevision <= 3)
			{
				// After the remapping above, only V 1–2 with R 2–3 is accepted. A V=4/R=4
				// dictionary gets here only through a V2 or AESV2 crypt filter.
				if (fileIDObj instanceof PDFArray)
				{
					// Only the first ID element is used. A missing or non-string entry falls back
					// to an empty string.
					fileIDObj = ((PDFArray) fileIDObj).get(0);
					if (fileIDObj instanceof PDFString)
					{
						fileID = ((PDFString) fileIDObj).getString();
					}
					else
					{
						fileID = "";
					}
				}
				else
				{
					fileID = "";
				}
				ok = true;
			}
			else
			{
				PDFError.error(-1, "Unsupported version/revision (" + encVersion + "/" + encRevision + ") of Standard security handler");
			}
		}
		else
		{
			PDFError.error(-1, "Weird encryption info");
		}
		// This cap also applies when the dictionary was rejected.
		if (fileKeyLength > 16)
		{
			fileKeyLength = 16;
		}
	}

	/**
	 * Null authData means both passwords are null.
	 */
	boolean authorize(final Object authData)
	{
		final String ownerPassword, userPassword;
		int okToEncrypt;

		if (!ok)
		{
			return false;
		}
		if (authData != null)
		{
			ownerPassword = ((StandardAuthData) authData).ownerPassword;
			userPassword = ((StandardAuthData) authData).userPassword;
		}
		else
		{
			ownerPassword = userPassword = null;
		}
		okToEncrypt = Decrypt.makeFileKey(encVersion, encRevision, fileKeyLength, ownerKey, userKey, permFlags, fileID, ownerPassword, userPassword, fileKey, encryptMetadata);
		// A result of 1 marks the owner password as correct, and every result except 3 counts as
		// authorized.
		ownerPasswordOk = okToEncrypt == 1;
		return okToEncrypt != 3;
	}

	void freeAuthData(final Object authData)
	{
	}

	/**
	 * Returning null ends the base class retry loop on its first pass.
	 */
	Object getAuthData()
	{
		return null;
	}

	int getEncAlgorithm()
	{
		return encAlgorithm;
	}

	int getEncVersion()
	{
		return encVersion;
	}

	byte[] getFileKey()
	{
		return fileKey;
	}

	int getFileKeyLength()
	{
		return fileKeyLength;
	}

	boolean getOwnerPasswordOk()
	{
		return ownerPasswordOk;
	}

	int getPermissionFlags()
	{
		return permFlags;
	}

	Object makeAuthData(final String ownerPassword, final String userPassword)
	{
		return new StandardAuthData(ownerPassword, userPassword);
	}

	/**
	 * Holds the owner and user password pair that makeAuthData() creates and authorize() reads
	 * back.
	 */
	private static class StandardAuthData
	{

		String ownerPassword;
		String userPassword;

		StandardAuthData(final String ownerPassword, final String userPassword)
		{
			this.ownerPassword = ownerPassword;
			this.userPassword = userPassword;
		}

	}

}

package com.qo.android.quickwordx;

import com.qo.android.quickcommon.StoreBlockHelper;
import com.qo.android.quickword.QOAdapter;
import com.qo.android.utils.ForceCloseException;
import com.qo.logger.Log;

import java.io.Serializable;

import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.wpf.ITable;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * The proxy is used to call the setPercentage method and translating in the QO interface.<br/>
 * Also used to get informed when a paragraph is being displayed.
 */
public class SilentPercentageCounter extends StoreBlockHelper {

	/**
	 * Pre-incremented before each draw call, so the first drawn paragraph or table gets index 1.
	 * Section descriptions and skipped paragraphs leave it unchanged.
	 */
	protected int blockCount = 0;

	/** The QO level Adapter to be notify for the other included "events" */
	protected QOAdapter m_adapter;

	/**
	 * Constructor that should be used
	 * 
	 * @param adapter
	 *            The adapter ( {@link QOAdapter}) implementation.
	 * @param filePath
	 *            The path passed to the store helper
	 */
	public SilentPercentageCounter(String filePath, QOAdapter adapter) {
		super(filePath);
		m_adapter = adapter;
	}

	/**
	 * Notifies the Adapter for the progress percentage
	 */
	@Override
	public void setPercentage(int count, int initialTotal) throws ForceCloseException {
		// A ForceCloseException thrown by the adapter reaches direct callers. Inside notifyAdapter
		// it is caught and logged.
		m_adapter.setPercentage(count, initialTotal);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storeDataByKey(Serializable serializable, Integer integer) {
		super.storeDataByKey(serializable, integer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyAdapter(Serializable serializable) {
		try {
			// A paragraph is drawn only while the document is not inside a table. The cast needs
			// the adapter's document to be an XWPFDocument; any other type throws, and the
			// exception is caught below.
			if (serializable instanceof IParagraph && !((XWPFDocument) m_adapter.getDocument()).isInTable()) {
				m_adapter.drawParagraph((IParagraph) serializable, ++blockCount);
			} else if (serializable instanceof ITable) {
				m_adapter.drawTable((ITable) serializable, ++blockCount);
			} else if (serializable instanceof ISectionDescription) {
				// setting the current SectionDescription.
				((MVDocxAdapter) m_adapter).setSectionDescription((ISectionDescription) serializable);
			}
			// Runs after every notification, including section descriptions and paragraphs that
			// were not drawn.
			m_adapter.setState(2, 0, 0);

			// Progress is reported after the block has been handed to the adapter
			setPercentage(getCount(), m_adapter.getSummaryInformation().getParagraphs());
		} catch (Throwable e) {
			// Every failure is logged and swallowed, so this method never throws.
			Log.error("PercentageCounter.getCountNext: ", e);
		}
	}

	/**
	 * @return The QO level Adapter to be notify for the other included "events".
	 */
	public QOAdapter getQOAdapter() {
		return m_adapter;
	}
}

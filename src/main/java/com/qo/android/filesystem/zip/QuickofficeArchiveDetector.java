package com.qo.android.filesystem.zip;

import de.schlichtherle.io.AbstractArchiveDetector;
import de.schlichtherle.io.archive.spi.ArchiveDriver;
import de.schlichtherle.io.archive.zip.Zip32Driver;
import de.schlichtherle.io.util.SuffixSet;
import de.schlichtherle.util.regex.ThreadLocalMatcher;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.regex.Matcher;

/**
 * Archive detector that treats every path ending with one of the configured
 * suffixes as a ZIP archive.
 */
public class QuickofficeArchiveDetector extends AbstractArchiveDetector implements Serializable
{

    /**
     * Changing this value makes detectors serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 848158760183179884L;

    /**
     * The normalized list of suffixes that are recognized as archives.
     */
    private final String list;

    /**
     * Not serialized; readObject rebuilds it from list, so both always come from the same suffix
     * set.
     */
    private transient ThreadLocalMatcher matcher;

    /**
     * Constructs a new archive detector.
     * <p>
     * The {@code driver} parameter is ignored; matching paths always get a
     * {@link Zip32Driver}.
     *
     * @param list A list of suffixes that are recognized as archives,
     *        parsed by {@link de.schlichtherle.io.util.SuffixSet}.
     * @param driver Unused.
     */
    public QuickofficeArchiveDetector(final String list, ArchiveDriver driver)
    {
        this(list);
    }

    /**
     * Constructs a new archive detector.
     *
     * @param list A list of suffixes that are recognized as archives,
     *        parsed by {@link de.schlichtherle.io.util.SuffixSet}.
     */
    public QuickofficeArchiveDetector(final String list)
    {
        final SuffixSet set = new SuffixSet(list);
        // Keeps the normalized form so re-parsing it after deserialization yields the same regex.
        this.list = set.toString();
        this.matcher = new ThreadLocalMatcher(set.toRegex());
    }

    /**
     * Restores the transient matcher; without it getArchiveDriver would throw NullPointerException
     * on a deserialized detector.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        this.matcher = new ThreadLocalMatcher(new SuffixSet(list).toRegex());
    }

    /**
     * Returns a new {@link Zip32Driver} if the given path ends with one of the
     * configured suffixes.
     *
     * @param resource The path to check.
     * @return A new {@link Zip32Driver}, or {@code null} if the path does not match.
     */
    @Override
    public ArchiveDriver getArchiveDriver(final String resource)
    {
        // matches() requires the whole path to match the suffix regex, not just part of it.
        final Matcher m = matcher.reset(resource);
        return !m.matches() ? null : new Zip32Driver();

    }

    public String getSuffixes()
    {
        return list;
    }
}

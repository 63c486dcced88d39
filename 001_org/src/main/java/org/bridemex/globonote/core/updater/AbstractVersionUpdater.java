package org.bridemex.globonote.core.updater;

import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.dao.NotebookDAOException;

/**
 * This is the abstract class could be implemented by any class which wants to
 * support one of version upgrade actions.
 * 
 * <p>
 * 버전 업그레이드를 지원하기 위해서 구현되어야하는 추상 클래스이다.
 * 
 * 
 */
public abstract class AbstractVersionUpdater {
    /**
     * This method updates current data to conform new version
     * 
     * <p>
     * 현재 데이타를 신버전에 맞게 도록 한다.
     * 
     * @return true if update successfully; otherwise false.
     *         <p>
     *         업데이트가 성공하면 true, 아니면 false를 리턴한다.
     * @throws NotebookDAOException
     *             thrown by the implementation of this method
     *             <p>
     *             구현된 메소드에서 발생한 예외
     */
    public abstract boolean update() throws NotebookDAOException;

    /**
     * Only the constructor assigns this field.
     */
    private NotebookDAO dao;

    /**
     * Create a new instance with specified NotebookDAO object
     * 
     * <p>
     * 명시된 NotebookDAO 객체로 부터 인스턴스 생성한다.
     * 
     * @param dao
     *            this NotebookDAO has to provide the ability to access
     *            notebook's content.
     *            <p>
     *            이 NotebookDAO는 노트북 데이타에 접근하는 기능을 제공하여야만 한다.
     */
    public AbstractVersionUpdater(NotebookDAO dao) {
        this.dao = dao;
    }

    /**
     * This returns this updater's NotebookDAO object
     * 
     * <p>
     * 업데이터에서 사용하는 NotebookDAO객체를 리턴한다.
     * 
     * @return this updater's NotebookDAO object
     *         <p>
     *         업데이터의 NotebookDAO객체.
     */
    protected NotebookDAO getNotebookDAO() {
        return dao;
    }

    /**
     * Whether the database files must be upgraded to the running database engine's version
     * (a hard upgrade) before this update runs.
     *
     * @return false unless an updater needs it
     */
    public boolean isUpgradeDbVersionRequired() {
        return false;
    }

    /**
     * Compares two version strings. Use this instead of String.compareTo() for
     * a non-lexicographical comparison that works for version strings. e.g.
     * "1.10".compareTo("1.6").
     * 
     * @param v1
     *            a version string
     * @param v2
     *            a version string
     * @return an int < 0 if v1 < v2, 0 if v1 == v2, and an int > if v1 > v2.
     * 
     * <br>
     * 
     * 두 버전 문자열을 비교한다. String.compareTo()을 사용하지 않고, 이것을 사용하는 이유는 단순하게 알파벳 순으로 비교하는 것은 정확하지 않기
     * 때문이다. 예) "1.10".compareTo("1.6")으로 비교하면, "1.10"이 더 큰 버전이지만 리턴값은 음수이다.
     * 
     * @param v1
     *            버전 문자열.
     * @param v2
     *            버전 문자열.
     * @return 해당 버전이 이면 0보다 작고, 버전이 같다면 0이고, 버전 보다 크면 0보다 큰 값을 리턴한다.
     */
    public static int compareVersion(String v1, String v2) {
        // Identical strings are equal without parsing. A null v1 throws NullPointerException here.
        if (v1.equals(v2))
            return 0;

        int result = 0;
        // A version with an -alpha or -beta suffix is ordered by plain String.compareTo. The only
        // exception is the same base version with and without the suffix. Because compareTo is
        // non-zero for any two unequal strings, the numeric comparison below only runs when
        // neither string has a suffix.
        if (v1.matches("(.*-alpha.*|.*-beta.*)")
                || v2.matches("(.*-alpha.*|.*-beta.*)")) {
            result = v1.compareTo(v2);

            if (v1.matches("(.*-alpha.*|.*-beta.*)")
                    && !v2.matches("(.*-alpha.*|.*-beta.*)")) {
                String nv1 = v1.replaceFirst("(-alpha.*|-beta.*)", "");

                // The suffix made v1 the longer string, so compareTo was positive. Flipping the
                // sign puts the pre-release first. For example, "1.0-beta" against "1.0" gives 5,
                // which becomes -5.
                if (nv1.compareTo(v2) == 0) {
                    result *= -1;
                }
            } else if (v2.matches("(.*-alpha.*|.*-beta.*)")
                    && !v1.matches("(.*-alpha.*|.*-beta.*)")) {
                String nv2 = v2.replaceFirst("(-alpha.*|-beta.*)", "");

                if (v1.compareTo(nv2) == 0) {
                    result *= -1;
                }
            }
        }

        if (result != 0)
            return result;

        String[] tokens1 = v1.split("\\.");
        String[] tokens2 = v2.split("\\.");

        // The longer token array is walked. The multiplier keeps the sign relative to v1 when v2
        // has more tokens.
        String[] larger = tokens1;
        String[] smaller = tokens2;
        int multiplier = 1;

        if (tokens1.length < tokens2.length) {
            larger = tokens2;
            smaller = tokens1;
            multiplier = -1;
        }

        int smallerLength = smaller.length;
        int index = 0;
        for (index = 0; index < larger.length; index++) {
            try {
                int l1 = Integer.parseInt(larger[index]);

                // Past the end of the shorter version, the first non-zero extra token decides.
                // "1.2" against "1.2.3" returns -3, while "1.0" against "1.0.0" returns 0.
                if (index >= smallerLength) {
                    for (int i = index; i < larger.length; i++) {
                        try {
                            l1 = Integer.parseInt(larger[i]);
                            if (l1 != 0) {
                                result = l1 * multiplier;
                                break;
                            }
                        } catch (NumberFormatException ex) {
                            break;
                        }
                    }

                    break;
                }

                int l2 = Integer.parseInt(smaller[index]);

                // The result is the raw difference, not -1/0/1. "1.10" against "1.6" gives 4.
                result = l1 - l2;

                if (result != 0) {
                    result *= multiplier;
                    break;
                }
            } catch (NumberFormatException ex) {
                break;
            }
        }

        return result;
    }
}

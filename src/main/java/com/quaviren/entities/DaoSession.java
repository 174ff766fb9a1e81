/*
 * Holds one session's nine DAOs over a single database. The constructor takes each DAO's config
 * from the map built by DaoMaster, clones it, sets up its identity scope with the requested type,
 * creates the DAO with that config and this session, and then registers the DAO under its entity
 * class. clear empties every config's identity scope. The getters return the instances built in
 * the constructor for the life of the session.
 */
package com.quaviren.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies, shared by each field and its DAO, so clear() reaches the same
     * identity scopes the DAOs use.
     */
    private final DaoConfig achievementStatsDaoConfig;
    private final DaoConfig bestStatDaoConfig;
    private final DaoConfig episodeStatDaoConfig;
    private final DaoConfig helpRequestDaoConfig;
    private final DaoConfig levelStatDaoConfig;
    private final DaoConfig memberMessageDaoConfig;
    private final DaoConfig memberStatsDaoConfig;
    private final DaoConfig powerStatDaoConfig;
    private final DaoConfig unlockStatDaoConfig;

    private final AchievementStatsDao achievementStatsDao;
    private final BestStatDao bestStatDao;
    private final EpisodeStatDao episodeStatDao;
    private final HelpRequestDao helpRequestDao;
    private final LevelStatDao levelStatDao;
    private final MemberMessageDao memberMessageDao;
    private final MemberStatsDao memberStatsDao;
    private final PowerStatDao powerStatDao;
    private final UnlockStatDao unlockStatDao;


    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope from changing the master's shared config. A DAO class
        // missing from the map makes get return null, and clone then throws NullPointerException.
        achievementStatsDaoConfig = daoConfigMap.get(AchievementStatsDao.class).clone();
        // type comes from DaoMaster.newSession and is IdentityScopeType.Session unless the caller
        // chose otherwise.
        achievementStatsDaoConfig.initIdentityScope(type);

        bestStatDaoConfig = daoConfigMap.get(BestStatDao.class).clone();
        bestStatDaoConfig.initIdentityScope(type);

        episodeStatDaoConfig = daoConfigMap.get(EpisodeStatDao.class).clone();
        episodeStatDaoConfig.initIdentityScope(type);

        helpRequestDaoConfig = daoConfigMap.get(HelpRequestDao.class).clone();
        helpRequestDaoConfig.initIdentityScope(type);

        levelStatDaoConfig = daoConfigMap.get(LevelStatDao.class).clone();
        levelStatDaoConfig.initIdentityScope(type);

        memberMessageDaoConfig = daoConfigMap.get(MemberMessageDao.class).clone();
        memberMessageDaoConfig.initIdentityScope(type);

        memberStatsDaoConfig = daoConfigMap.get(MemberStatsDao.class).clone();
        memberStatsDaoConfig.initIdentityScope(type);

        powerStatDaoConfig = daoConfigMap.get(PowerStatDao.class).clone();
        powerStatDaoConfig.initIdentityScope(type);

        unlockStatDaoConfig = daoConfigMap.get(UnlockStatDao.class).clone();
        unlockStatDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is initialized, because each DAO takes its
        // config at construction.
        achievementStatsDao = new AchievementStatsDao(achievementStatsDaoConfig, this);
        bestStatDao = new BestStatDao(bestStatDaoConfig, this);
        episodeStatDao = new EpisodeStatDao(episodeStatDaoConfig, this);
        helpRequestDao = new HelpRequestDao(helpRequestDaoConfig, this);
        levelStatDao = new LevelStatDao(levelStatDaoConfig, this);
        memberMessageDao = new MemberMessageDao(memberMessageDaoConfig, this);
        memberStatsDao = new MemberStatsDao(memberStatsDaoConfig, this);
        powerStatDao = new PowerStatDao(powerStatDaoConfig, this);
        unlockStatDao = new UnlockStatDao(unlockStatDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic entity methods can find
        // the DAO from an object's class.
        registerDao(AchievementStats.class, achievementStatsDao);
        registerDao(BestStat.class, bestStatDao);
        registerDao(EpisodeStat.class, episodeStatDao);
        registerDao(HelpRequest.class, helpRequestDao);
        registerDao(LevelStat.class, levelStatDao);
        registerDao(MemberMessage.class, memberMessageDao);
        registerDao(MemberStats.class, memberStatsDao);
        registerDao(PowerStat.class, powerStatDao);
        registerDao(UnlockStat.class, unlockStatDao);
    }
    
    /**
     * After clearing, later loads build new objects instead of returning instances cached earlier
     * in this session.
     */
    public void clear() {
        achievementStatsDaoConfig.clearIdentityScope();
        bestStatDaoConfig.clearIdentityScope();
        episodeStatDaoConfig.clearIdentityScope();
        helpRequestDaoConfig.clearIdentityScope();
        levelStatDaoConfig.clearIdentityScope();
        memberMessageDaoConfig.clearIdentityScope();
        memberStatsDaoConfig.clearIdentityScope();
        powerStatDaoConfig.clearIdentityScope();
        unlockStatDaoConfig.clearIdentityScope();
    }

    public AchievementStatsDao getAchievementStatsDao() {
        return achievementStatsDao;
    }

    /**
     * Returns the same instance on every call.
     */
    public BestStatDao getBestStatDao() {
        return bestStatDao;
    }

    public EpisodeStatDao getEpisodeStatDao() {
        return episodeStatDao;
    }

    public HelpRequestDao getHelpRequestDao() {
        return helpRequestDao;
    }

    public LevelStatDao getLevelStatDao() {
        return levelStatDao;
    }

    public MemberMessageDao getMemberMessageDao() {
        return memberMessageDao;
    }

    public MemberStatsDao getMemberStatsDao() {
        return memberStatsDao;
    }

    public PowerStatDao getPowerStatDao() {
        return powerStatDao;
    }

    public UnlockStatDao getUnlockStatDao() {
        return unlockStatDao;
    }

}

package belrorel;

/**
 * Classe d'exception utilisee par BelroRel
 */
class JCException extends Exception {}
